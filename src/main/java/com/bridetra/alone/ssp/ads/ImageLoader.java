/*
 * Loads images into ImageViews through RequestManagerProvider, and prefetches remote files into
 * CacheStorage.cacheDir on a new thread. Every load method returns early when given a null view.
 * downloadResource names the file after the URL's last path segment, buffers the whole body in
 * memory, and passes the bytes to saveFile, which never overwrites an existing file.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.kk.bridetra.KanWanApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.InputSource;

public class ImageLoader {

    public static void loadImage(Context context, String url,ImageView imageView) {

        if (imageView == null)
            return;

        // With a null or empty URL nothing is requested and the view keeps its current image.
        if(url!=null&&url.length()>0)
        {
            RequestManagerProvider.with(KanWanApplication.getInstance().getApplicationContext()).load(url).asDrawable().into(imageView);
        }
    }
    public static void loadImageRes(Context context, int res,ImageView imageView) {

        if (imageView == null)
            return;

        // Zero is never a valid resource id, so nothing is loaded. The same id also serves as the
        // placeholder and the error image.
        if(res!=0)
        {
               RequestManagerProvider.with(context).load(res).asDrawable().placeholder(res).error(res).into(imageView);
        }
    }
  
    
    public static void loadImageWithPlaceholder(Context context, String url,int res,ImageView imageView) {

        if (imageView == null)
            return;

        if(url!=null&&url.length()>0)
        {
        	 RequestManagerProvider.with(context).load(url).asDrawable().placeholder(res).error(res).into(imageView);
        }
        else{  		
        	 RequestManagerProvider.with(context).load(res).asDrawable().placeholder(res).error(res).into(imageView);
        }
    }
    
    /**
     * Returns at once. The download runs on its own thread, and the outcome is only written to the
     * log.
     */
    public static void downloadResource(Context context,final String url)
    {
    	if (url == null)
            return;
		if(context==null)
			return;
		Log.i("Res=======","=="+url);
		new Thread(new Runnable(){
            @Override
            public void run() {
            	String fileName=null;
       		 
           	 if (url != null) {
                    int lastSlashIndex = url.lastIndexOf("/");
                    if (lastSlashIndex != -1) {
                        fileName = url.substring(lastSlashIndex + 1);
                    }
                }
           	 if(fileName!=null)
           	 { 
           		  File file = new File(CacheStorage.cacheDir, fileName);
       		       // A file that is already cached is not fetched again.
       		       if (file.exists()) {
       		    	 return;
       		       }
           		InputStream inputStream=null;
           		try
           		{
           	 		// InputSource only wraps the URL stream, and getByteStream hands that same
           	 		// stream back.
           	 		InputSource inputSource=new InputSource(new URL(url).openStream() );
           	 		inputStream=inputSource.getByteStream();
           	        int len = -1;   
           	        byte[]buffer=new byte[1024];
           	        ByteArrayOutputStream swapStream=new ByteArrayOutputStream();
           	        while (( len = inputStream.read(buffer, 0, buffer.length)) > 0) { 
           	        	swapStream.write(buffer, 0, len);
           	        }
           	        byte[] data=swapStream.toByteArray();

           	        // An empty body writes no file, so the next call tries again.
           	        if(data!=null&&data.length>0)
           			{
           	        	ImageLoader.saveFile(CacheStorage.cacheDir, fileName,data);
           			}
           		}catch(Exception ex)
           		{
           			Log.i("Res========","Error:"+ex.getMessage());
           			ex.printStackTrace();
           		}finally
           		{
           			// Closes the stream on success and failure alike.
           			HttpUtils.closeQuietly(inputStream);
           		}
           	 }
            }
          }).start();
  	   
    }
    
    /**
     * The class lock makes the existence check and the write one step among callers, so two
     * downloads of the same name keep the first file. Missing directories are created first.
     */
    public static void saveFile(String fileSavePath, String fileName,byte[] fileData) {

		synchronized(ImageLoader.class){

			FileOutputStream fileOutputStream = null;

			File savePathDir = new File(fileSavePath);

			if (!savePathDir.exists()) {

				savePathDir.mkdirs();

			}

			File file = new File(savePathDir, fileName);
			LogUtil.logError("------>"+file.getAbsolutePath());
			if (file.exists()) {
				return;
			}

			try {

				file.createNewFile();

				fileOutputStream = new FileOutputStream(file);

				fileOutputStream.write(fileData);

			} catch (Exception e) {

				e.printStackTrace();

			}finally{
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
    }
}
