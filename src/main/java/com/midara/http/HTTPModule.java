/*
 * Runs one blocking HTTP request per doHttpsRequest call. A Downloader thread performs the request
 * while the caller waits on a latch for at most a computed timeout. The status code, body length,
 * Base64 body and flattened response headers are then packed into one String array. Query params,
 * headers and request params arrive as flat key/value arrays that are read two entries at a time,
 * so each must have even length. Running downloaders sit in a shared static list, which lets
 * terminateAll disconnect them from another thread.
 */
package com.midara.http;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

// HTTP module
public class HTTPModule
{
    public static boolean DEBUG;
    private static final String TAG = "HTTP Module";

    /**
     * The result layout is [status, raw body length, Base64 body, header1 name, header1 value,
     * ...]. If encoding throws, the first element is null and the header pairs follow it.
     */
    public static String[] doHttpsRequest(String endpoint, String location, String protocol, String[] params, String[] headers, String[] requestParams, byte[] postPayload, int requestType) {
        log("doHttps: " + endpoint + " " + location + ", type: " + requestType);
        CountDownLatch latch = new CountDownLatch(1);

        // count timeout in seconds
        long timeout = 60;
        if( postPayload != null ) {
            // Integer division adds 10 seconds per full KiB. For example, a 5000-byte payload
            // gives 5000/1024 = 4, so 60 + 40 = 100 seconds, and payloads under 1024 bytes add
            // nothing.
            timeout += (postPayload.length / 1024) * 10;
        }

        Downloader dl = new Downloader(latch, endpoint, location, protocol, params, headers, requestParams, postPayload, requestType);
        HashMap<String, String> rp = dl.getRequestParams();
        // The override replaces the payload-based value entirely. The Downloader also uses this
        // same "connectionTimeout" value, in seconds, as its connect timeout.
        if( rp.containsKey("connectionTimeout") ) {
            timeout = Long.parseLong( rp.get("connectionTimeout") );
        }

        log("doHttps: latch timeout: " + timeout);

        // The downloader is registered before it starts, so terminateAll can reach it for its
        // whole run.
        synchronized (downloaders) {
            log("doHttps: pendings " + downloaders.size());
            downloaders.add(dl);
        }

        dl.start();

        try {
            long nano = System.nanoTime();
            long timeoutMillis = timeout * 1000;
            // The wait ends on countDown or on timeout. The boolean result is ignored, and elapsed
            // nanoseconds are compared instead.
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            nano = System.nanoTime() - nano;

            log("doHttps: latch.await finished in " + nano / (1000L * 1000L) + " of " + timeoutMillis + " milisecs.");

            // This check only logs. Whatever code and body the Downloader holds is still returned,
            // which is the default 404 and an empty body if it never finished.
            if( nano >= (timeout * (1000L * 1000L * 1000L)) || dl.errorCode.get() / 100 != 2 ) {
                log("doHttps: Error due to timeout or processing error: " + dl.errorCode.get());
            }

            // if we have still pending download just terminate it
            dl.terminate();

        } catch (InterruptedException e) {
            //do nothing
        }

        log("doHttps: finished waiting");

        synchronized ( downloaders ) {
            downloaders.remove(dl);
            log("doHttps: remaining pendings " + downloaders.size());
        }

        // This stays at the initial 404 unless the thread read a complete response before the wait
        // ended.
        int errorCode = dl.errorCode.get();
        String resp = dl.response.get();

        log("doHttps: " + errorCode + " " + (resp == null ? "" : resp));

        String[] ret = new String[1];
        try
        {
            // NO_WRAP keeps the Base64 text on one line, so it fits in a single array element.
            String binret = Base64.encodeToString(dl.responseBinary.toByteArray(), Base64.NO_WRAP);
            // This is the raw byte count, not the length of the Base64 string.
            int binlen = dl.responseBinary.toByteArray().length;

            log("byte array length: " + binlen + ", as string len: " + Integer.toString(binlen));
            
            ret = new String[] { Integer.toString(errorCode), Integer.toString( binlen ), binret  };
        } catch (Exception e)
        {
            log("[ERROR] Something went wrong");
        }


        // add headers
        String[] respHeader = dl.responseHeader.toArray(new String[]{ });
        // The three fixed fields come first, then the header name/value pairs are copied in after
        // them.
        String[] result = Arrays.copyOf(ret, ret.length + respHeader.length);
        System.arraycopy(respHeader, 0, result, ret.length, respHeader.length);


        for( String elem : result ) {
            log("doHttps: elem: " + elem);
        }

        return result;
    }


    /**
     * All access in this file synchronizes on the list object itself.
     */
    public static ArrayList<Downloader> downloaders = new ArrayList<Downloader>();
    public static void terminateAll() {
        log("terminate all");
        if( downloaders != null )
        {
            synchronized (downloaders) {
                for (Downloader dl : downloaders) {
                    dl.terminate();
                }
            }
        }
        log("terminate all done!");
    }

    /**
     * The list is swapped for a new empty one without terminating the entries in the old list.
     */
    public static void resetDownloaders() {
        log("reset downloaders");
        downloaders = new ArrayList<>();
    }


    /**
     * One thread per request. Results are published through the atomic fields and the byte stream,
     * then the latch is counted down after cleanup.
     */
    private static class Downloader extends Thread {
        /**
         * A 404 is reported whenever no complete response was read, including on exceptions.
         */
        public AtomicInteger errorCode = new AtomicInteger(404);
        public AtomicReference<String> response = new AtomicReference<String>();
        public ByteArrayOutputStream responseBinary = new ByteArrayOutputStream();
        public OutputStream os;
        public InputStream in;
        public HttpURLConnection con = null;

        public ArrayList<String> responseHeader = new ArrayList<>();

        public CountDownLatch latch;
        public String endpoint;
        public String location;
        public String protocol;
        public String[] params;
        public String[] headers;
        public String[] requestParams;
        public byte[] postPayload;
        public int requestType;


        public Downloader(CountDownLatch latch, String endpoint, String location, String protocol, String[] params, String[] headers, String[] requestParams, byte[] postPayload, int requestType)
        {
            this.latch = latch;

            this.endpoint = endpoint;
            this.location = location;
            this.protocol = protocol;
            this.params = params;
            this.headers = headers;
            this.requestParams = requestParams;
            this.postPayload = postPayload;
            this.requestType = requestType;
        }

        @Override
        public void run()
        {
            try
            {
                log("Downloader: run " + endpoint + " " + location);
                URL url = makeUrl();
                log("Downloader: : url is " + url.toString());

                // openConnection does not contact the server yet, so timeouts, method and headers
                // can still be set.
                con = (HttpURLConnection) url.openConnection();

                // default 60 secs
                con.setConnectTimeout(60 * 1000);
                // default 10 secs
                con.setReadTimeout(10 * 1000);

                // Overrides are given in seconds. For example, "readTimeout" = "30" becomes a
                // 30000 ms read timeout.
                HashMap<String, String> rp = getRequestParams();
                // see if we have some overriden values for timeouts
                if( rp.containsKey("connectionTimeout") ) {
                    int timeout = Integer.parseInt(rp.get("connectionTimeout"));

                    // set connection timeout to seconds
                    con.setConnectTimeout(timeout * 1000);
                }

                if( rp.containsKey("readTimeout") ) {
                    int timeout = Integer.parseInt(rp.get("readTimeout"));

                    // set read timeout to seconds
                    con.setReadTimeout(timeout * 1000);
                }

                log("Downloader: connectionTimeout = " + con.getConnectTimeout());
                log("Downloader: readTimeout = " + con.getReadTimeout());


                // Any other requestType leaves the connection's default method unchanged.
                if (requestType == 0)
                {
                    con.setRequestMethod("GET");
                }
                else if (requestType == 1)
                {
                    con.setRequestMethod("POST");
                }
                else if (requestType == 2)
                {
                    con.setRequestMethod("HEAD");
                }
                // Headers must be set before the output stream is opened, because request
                // properties cannot change once the connection is made.
                fillHeaders(con);
                if (postPayload != null)
                {
                    log("Downloader: post payload size is " + postPayload.length);
                    // Opening the output stream connects the request, so the later connect() call
                    // has nothing left to do in this branch.
                    con.setDoOutput(true);
                    os = con.getOutputStream();
                    os.write(postPayload);
                    os.close();
                    os = null;
                }
                else
                {
                    log("Downloader: no payload");
                }

                long nano = System.nanoTime();

                con.connect();
                int errorcode = con.getResponseCode();
                log("Downloader: connection time: " + (System.nanoTime() - nano) / (1000*1000));

                

                // The header map is read after getResponseCode, so the response has already been
                // received.
                Map<String, List<String>> headerFields = con.getHeaderFields();

                for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                    String value = "";

                    // Multiple values are joined, each followed by a space. For example, values
                    // "a" and "b" become "a b ".
                    for( String val : entry.getValue() ) {
                        value = value + val + " ";
                    }

                    // HttpURLConnection stores the status line under a null key, so it is left out
                    // of the header list.
                    if( entry.getKey() == null || entry.getKey().isEmpty() ) {
                        //skip response line
                    }
                    else {
                        // Names are lowercased so callers can match them without regard to case.
                        responseHeader.add( entry.getKey().toLowerCase() );
                        responseHeader.add( value );
                    }
                }


                // For non-2xx responses the body comes from the error stream, so error bodies are
                // returned too. A response without a body has no error stream and an empty body.
                if (errorcode / 100 == 2)
                {
                    in = con.getInputStream();
                }
                else
                {
                    in = con.getErrorStream();
                }
                // A null stream means there is no body, and responseBinary stays empty.
                if (in != null)
                {
                    responseBinary = readBinary(in);
                }
                log("Downloader: reading time: " + (System.nanoTime() - nano) / (1000*1000));

                // The status is published only after the body has been fully read, so a failure
                // while reading leaves the 404 default in place.
                errorCode.set(errorcode);
                log("Downloader: return code " + errorCode);

                log("Downloader: paylod length: " + responseBinary.size() );
                log("Downloader: done");
            } catch (Exception e)
            {
                log("Downloader: ERROR: " + e.getMessage());
                e.printStackTrace();
            } finally
            {
                // Cleanup runs before the latch is released, so the waiting caller never sees a
                // still-open connection from this thread.
                terminate();
            }
            latch.countDown();
        }

        /**
         * This can be called by the worker's finally block, by doHttpsRequest after its wait, and
         * by terminateAll. Synchronization keeps those calls from interleaving, and clearing con
         * makes later disconnects no-ops.
         */
        public synchronized void terminate() {
            log("Downloader: terminating ");
            if( con != null ) {
                con.disconnect();
                con = null;
            }
            if (os != null)
            {
                try
                {
                    os.close();
                } catch (Exception e)
                {

                }
            }

            if (in != null)
            {
                try
                {
                    in.close();
                } catch (Exception e)
                {

                }
            }
        }

        private URL makeUrl()
                throws Exception
        {
            Uri.Builder b = new Uri.Builder();
            b.scheme(protocol).encodedAuthority(endpoint).appendEncodedPath(location);

            for (int i = 0; i < params.length; i += 2)
            {
                String k = params[i];
                String v = params[(i + 1)];
                b.appendQueryParameter(k, v);
            }
            return new URL(b.build().toString());
        }

        private void fillHeaders(HttpURLConnection conn)
        {
            // headers come as key/value pairs
            for (int i = 0; i < headers.length; i += 2)
            {
                // setRequestProperty replaces any earlier value, so a repeated header key keeps
                // only its last value.
                conn.setRequestProperty(headers[i], headers[(i + 1)]);
            }
        }

        public HashMap<String,String> getRequestParams()
        {
            HashMap<String,String> ret = new HashMap<String,String>();

            for( int k = 0; k < requestParams.length; k += 2) {
                // A repeated key keeps its last value. Values stay strings, and callers parse them
                // as seconds.
                ret.put( requestParams[k], requestParams[k+1] );
            }

            return ret;
        }

        private String read(InputStream in)
                throws Exception
        {
            byte[] buf = new byte[128];
            
            StringBuilder sb = new StringBuilder();
            int n;
            while ((n = in.read(buf)) >= 0) {
                sb.append(new String(buf, 0, n));
            }
            return sb.toString();
        }

        private ByteArrayOutputStream readBinary(InputStream in)
                throws Exception
        {
            byte[] buf = new byte[128];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int n;
            // Copies the stream in 128-byte chunks until read returns -1 at end of stream.
            while ((n = in.read(buf)) >= 0)
            {
                baos.write(buf, 0, n);
            }
            return baos;
        }
    }


    private static void log(String s) {
        Log.d(TAG, s);
    }
}
