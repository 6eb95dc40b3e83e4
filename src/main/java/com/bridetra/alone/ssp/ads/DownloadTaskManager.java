/*
 * Schedules DownloadTasks: addTask puts a task in an unbounded waiting queue, startTask or
 * startNextTask moves it into a running queue capped at two and calls start(true) on a new thread,
 * and tasks call startNextTask when they finish or stop. addTask only enqueues, so a caller must
 * start a task afterwards. It also builds the single HttpClient every segment shares, with pooled
 * thread-safe connections, 20 s timeouts and HTTPS through the platform's default TLS context.
 */
package com.bridetra.alone.ssp.ads;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadTaskManager {

    /**
     * Capacity of the running queue; DownloadTask.resume compares against it too.
     */
    public final int maxTasks = 2;
    /**
     * offer on this bounded queue fails instead of blocking when two tasks run, which is what caps
     * concurrency.
     */
    private BlockingQueue<Object> runningQueue = new ArrayBlockingQueue<Object>(
            maxTasks);
    private BlockingQueue<Object> waitingQueue = new LinkedBlockingQueue<Object>();
    private HttpClient httpClient;
    public BlockingQueue<Object> getRunningQueue() {
        return runningQueue;
    }

    public BlockingQueue<Object> getWaitingQueue() {
        return waitingQueue;
    }

    /**
     * Moves the task from waiting to running and starts it when a slot is free, ahead of older
     * waiting tasks; when full the task stays in the waiting queue for startNextTask.
     */
    public void startTask(final DownloadTask task)
    {


        if(runningQueue.offer(task))
        {
            waitingQueue.remove(task);
            new Thread() {
                public void run() {
                    task.start(true);
                }
            }.start();
        }


    }

    /**
     * onQueued fires before the task is enqueued; the waiting queue is unbounded, so put does not
     * block.
     */
    public DownloadTask addTask(DownloadRecord record, DownloadListener listener) {

        DownloadTask task = new DownloadTask(this, record, listener);

        listener.onQueued(record);

        try {
            waitingQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return task;

    }

    /**
     * maxConnections caps both the whole pool and each route, so all segments of all running tasks
     * share that many connections.
     */
    public DownloadTaskManager(String userAgent, final int maxConnections) {

        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params,
                "utf-8");
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, userAgent);

        ConnManagerParams.setMaxTotalConnections(params, maxConnections);
        ConnManagerParams.setMaxConnectionsPerRoute(params,
                new ConnPerRoute() {

                    @Override
                    public int getMaxForRoute(HttpRoute route) {
                        return maxConnections;
                    }

                });
        try {
            SchemeRegistry registry = new SchemeRegistry();

            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // load(null, null) yields an empty key store, which only satisfies the parent
            // constructor; the factory's sockets come from its own context.
            trustStore.load(null, null);
            SSLSocketFactory sf = new SystemTrustSocketFactory(
                    trustStore);
            // createSocket checks each host with this verifier after the TLS socket is created.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                    params, registry);
            httpClient = new DefaultHttpClient(manager, params);

        } catch (Exception e) {
        }
    }
    public HttpClient getHttpClient() {
        return httpClient;

    }

    public void shutdown() {
        httpClient.getConnectionManager().shutdown();
    }



    /**
     * Starts only the head of the waiting queue, and only when it is a DownloadTask and a running
     * slot is free; otherwise both queues are left as they are.
     */
    public void startNextTask() {

        Object next = waitingQueue.peek();
        if(next != null && next instanceof DownloadTask && runningQueue.size() < maxTasks && runningQueue.offer(next))
        {
            waitingQueue.remove(next);

            new Thread() {
                @Override
                public void run() {
                    ((DownloadTask)next).start(true);
                }
            }.start();

        }
        // Logs the running and waiting counts after every attempt.
        LogUtil.logError("startNextTask--end--queue---->exec-->" + runningQueue.size() + "--->cache--->" + waitingQueue.size());

    }

    /**
     * Layers TLS over HttpClient's connections using a context built from the default key and
     * trust managers, then checks the host name on each socket.
     */
    public static class SystemTrustSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SystemTrustSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // 使用系统默认的证书校验
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            // Verifying on the socket completes the handshake if needed and throws an SSLException
            // on a mismatch, so an unverified socket is never returned.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
