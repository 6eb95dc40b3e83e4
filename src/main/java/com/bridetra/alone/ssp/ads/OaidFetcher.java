/*
 * Asks MdidSdkHelper.InitSdk for the device OAID and registers this object as its listener. The
 * identifier from the supplier is then forwarded to the callback given at construction. The SDK's
 * result code is only written to the debug log.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class OaidFetcher implements IIdentifierListener
{
	   private OaidCallback callback = null;
	   
	   public interface OaidCallback
	   {
		   public void onOaidResult(@NonNull String oaid);
	   }
	
	   public OaidFetcher(OaidCallback callback)
	   {
		   this.callback = callback;
	   }
	
	   public void fetchOaid(Context context)
	   {
		   long timeCost = System.currentTimeMillis();//oaid获取算时间
		   int result = initSdk(context);
		   timeCost = System.currentTimeMillis() - timeCost;
		   LogUtil.logDebug("result code : " + String.valueOf(result));
	   }
	   
	   //设置返回值为应用自定义错误码
	   private int getDefaultCode(Context context) {
			return 0;
		}
	   

	   /**
		 * sdk初始化
		 * @param context 上下文
		 * @return 错误码
		 */
		private int initSdk(Context context) {
			boolean sync = true;//同步获取
			// Passing this object as the listener is what routes the result into OnSupport.
			return MdidSdkHelper.InitSdk(context, sync, this);
		}



	@Override
	public void OnSupport(boolean isSupport, IdSupplier supplier) {
		// Without a supplier the callback is never called, so callers get no result and no error.
		if (supplier == null) {
			return;
		}

		String oaid = supplier.getOAID();
			if(callback != null)
			{
				callback.onOaidResult(oaid);
			}
	}

}
