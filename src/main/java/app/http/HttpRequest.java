/*
 * Runs one HTTP request per instance on a shared background pool and reports its outcome through
 * listeners delivered on an Android Handler. Callers configure the request with chained setters
 * that fill a RequestConfig, then call start or startOn. startRequest moves the state from Init to
 * Running, arms a timeout on the handler and hands execTask to the pool, where execute opens the
 * connection, sends any upload or multipart body, reads the headers and streams the body into
 * memory or a file. Listener callbacks other than the timeout go through post, which drops them
 * once canceled is set, so abort, cancel and onTimeout silence every later result.
 */
package app.http;

import android.os.Handler;
import android.text.TextUtils;

import app.util.ErrorInfo;
import app.util.Logger;

import net.jalvovia.FormPart;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest
{

    /**
     * Init until startRequest accepts the request, then Running. Finished and Failed are set
     * inside runnables posted to the handler, Canceled is set by cancel, and onTimeout also sets
     * Failed.
     */
    public enum RequestState
     {
        Init, Running, Finished, Failed, Canceled,
    }

    public RequestConfig config;
    /**
     * Built by execute from config and disconnected in execute's final cleanup block.
     */
    public HttpConstants connection;
    /**
     * Thread on which listener callbacks and the timeout run; start binds it to the calling
     * thread, startOn to the given one.
     */
    public Handler handler;
    /**
     * When true, startRequest runs execute on the caller's thread with no timeout task, and post
     * runs callbacks inline; start and startOn both reset it to false.
     */
    public boolean runSync = false;
    /**
     * Volatile because abort sets it on the caller or handler thread while the worker's upload and
     * download loops poll it between chunks.
     */
    public volatile boolean canceled = false;
    /**
     * Posted with a delay of config.timeout by startRequest, and removed by execTask once execute
     * returns and by abort.
     */
    public Runnable timeoutTask;
    public ResultListener finishListener;
    public ProgressListener progressListener;
    public StartListener startListener;
    public BodyListener dataListener;
    /**
     * Last failure recorded by execute or startRequest, and null after a successful run; the
     * timeout error goes to the listener but is not stored here.
     */
    public ErrorInfo error = null;

    public RequestState state = RequestState.Init;
    /**
     * Stays -1 until the response status has been read.
     */
    public int statusCode = -1;

    public String statusMessage = "";

    public Map<String, String> responseHeaders = new HashMap<String, String>();

    /**
     * Starts empty and stays empty when the body is written to a download file.
     */
    public byte[] responseBody = new byte[0];
    public JSONObject jsonBody = null;
    /**
     * Shared by every instance and created lazily under the class lock in startRequest.
     */
    public static ThreadPoolExecutor executor;



    /**
     * After execute returns, removes the pending timeout so it cannot report a failure for a run
     * that already completed.
     */
    public Runnable execTask = new Runnable()
    {
        @Override
        public void run()
        {
            execute();
            handler.removeCallbacks(timeoutTask);
        }
    };

    public interface ResultListener
    {

        /**
         * Posted only after the whole body has been read and stored.
         */
        void onSuccess(HttpRequest request);

        /**
         * Receives the error codes from execute and startRequest, and -107 from onTimeout.
         */
        void onFailure(HttpRequest request, ErrorInfo e);
    }

    public interface StartListener
    {
        /**
         * Posted after the status and headers are read, before any body bytes.
         */
        void onStart(HttpRequest request);
    }

    public interface BodyListener
    {
        /**
         * body is a fresh copy of one chunk, curLength the running total, and totalLength the
         * Content-Length header, or 0 when that header is absent.
         */
        void onBody(HttpRequest request, byte[] body, long curLength, long totalLength);
    }

    public interface ProgressListener
    {
        /**
         * curLength counts the bytes written so far for a raw upload, or carries the value
         * reported by the connection for multipart file parts.
         */
        void onProgress(HttpRequest request, long curLength);
    }

    public HttpRequest(String url)
    {
        this(url, HttpConstants.HttpMethod.GET);
    }

    /**
     * Only captures settings; nothing is sent until a start method runs.
     */
    public HttpRequest(String url, HttpConstants.HttpMethod method)
    {
        state = RequestState.Init;
        config = new RequestConfig(url);
        config.setMethod(method);

    }

    public HttpRequest setTimeout(int milSec)
    {
        config.setTimeout(milSec);
        return this;
    }

    public HttpRequest setFinishListener(ResultListener listener)
    {
        finishListener = listener;
        return this;
    }

    public HttpRequest setDataListener(BodyListener listener)
    {
        dataListener = listener;
        return this;
    }

    /**
     * Converts with the platform default charset.
     */
    public HttpRequest setBody(String str)
    {
        config.setBody(str.getBytes());
        return this;
    }

    public HttpRequest setHeader(String key, String value)
    {
        config.headers.setHeader(key, value);
        return this;
    }

    public HttpRequest setMultiParts(List<FormPart> formParts)
    {
        config.setFormParts(formParts);
        return this;
    }

    public HttpRequest setRetryCount(int count)
    {
        config.setRetryCount(count);
        return this;
    }

    public HttpRequest setHeaders(Map<String, String> headers)
    {
        config.headers.setHeaders(headers);
        return this;
    }

    public HttpRequest setParams(Map<String, String> params)
    {
        config.setParams(params);
        return this;
    }

    public String getUrl()
    {
        return config.url;
    }

    /**
     * Keys are matched exactly as the connection returned them, since the map is case-sensitive.
     */
    public String getResponseHeader(String key)
    {
        return responseHeaders.get(key);
    }

    public RequestState getState()
    {
        return state;

    }

    /**
     * Requires a Finished state, which is set only when the posted success runnable runs, no
     * recorded error, and a 2xx or 3xx status; for example, 304 passes and 404 fails.
     */
    public boolean isSuccessful()
    {
        return  (state ==RequestState.Finished & error==null &(statusCode >=200 && statusCode<400));
    }

    public int getStatusCode()
    {
        return statusCode;
    }



    public String getStatusMessage()
    {
        return statusMessage;
    }

    /**
     * Returns 0 when the header is absent or not a number, because parseLong then throws and the
     * exception is swallowed.
     */
    public long getContentLength()
    {
        long len = 0;
        try
        {
            len = Long.parseLong(this.getResponseHeader("Content-Length"));
        } catch (Exception e)
        {
        }
        return len;
    }


    public byte[] getResponseBody()
    {
        return responseBody;
    }

    /**
     * Decodes with the platform default charset.
     */
    public String getResponseText()
    {
        return new String(responseBody);
    }

    /**
     * Caches a successful parse, while a failed parse returns null and is retried on the next
     * call; with the initial empty body the text is empty, so parsing fails and null is returned.
     */
    public JSONObject getJson()
    {
        if (jsonBody == null && responseBody != null)
        {
            jsonBody = parseJson(responseBody);
        }
        return jsonBody;
    }

    /**
     * Returns null instead of throwing on malformed JSON, and logs the exception only when logging
     * is enabled.
     */
    public JSONObject parseJson(byte[] data)
    {
        try
        {
            return new JSONObject(new String(data));
        } catch (JSONException e)
        {
            if (Logger.isEnabled())
            {
                Logger.debug(e.toString());
            }
            return null;
        }
    }

    public Map<String, String> getResponseHeaders()
    {
        return responseHeaders;
    }


    public ErrorInfo getError()
    {
        return error;
    }

    /**
     * Marks Canceled before abort, so a later startRequest is rejected as already run.
     */
    public void cancel()
    {
        Logger.debug("SharpLog", "cancel has been invoked");
        state = RequestState.Canceled;
        abort();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so start must be called from a thread
     * that has one, such as the main thread.
     */
    public void start()
    {
        startOn(new Handler());
    }

    public void startOn(Handler handler) {
        runSync = false;
        this.handler = handler;
        startRequest();

    }
    /**
     * Runs on the worker thread, or on the caller's thread when runSync is set. Each failure path
     * records error and posts onFailure before returning it, while success returns null.
     */
    public ErrorInfo execute()
    {

        // The failure posted here is dropped by post because canceled is already set; only the
        // return value reports -104.
        if(canceled)
        {
            error =new ErrorInfo(-104,"connection is canceled");
            onFailure(error);
            return error;
        }
        try
        {
            HttpConstants.validateUrl(config.url);
        } catch (Exception ex)
        {
            error =new ErrorInfo(-103,"URL is invalid:" + ex.getMessage());
            onFailure(error);
            return error;
        }
        // Opened before the connection is built, so a missing file fails with -102 before any
        // network work; the stream is closed in the final cleanup.
        if (config.uploadFile != null)
        {
            try
            {
                config.uploadStream = new BufferedInputStream(new FileInputStream(config.uploadFile));
            } catch (FileNotFoundException e)
            {
               error =new ErrorInfo(-102,"upload file not found");
                onFailure(error);
                return error;
            }
        }
        try
        {

            // Parameters go through the static helper for each method, and without them the plain
            // constructor is used. A method outside these five cases leaves connection null, so
            // the setter calls below throw and end in the generic catch with -1.
            if (config.params != null && config.params.size() > 0)
            {

                switch (config.method)
                {
                    case GET:
                        connection = HttpConstants.get(config.url, config.params, true);
                        break;
                    case POST:
                        connection = HttpConstants.post(config.url, config.params, true);
                        break;
                    case PUT:
                        connection = HttpConstants.put(config.url, config.params, true);
                        break;
                    case HEAD:
                        connection = HttpConstants.head(config.url, config.params, true);
                        break;
                    case DELETE:
                        connection = HttpConstants.delete(config.url, config.params, true);
                        break;
                }
            } else
            {
                connection = new HttpConstants(config.url, config.method);
            }

            connection.setFollowRedirects(config.followRedirects);

            connection.setTimeout(config.timeout);
            connection.setRetryCount(config.retryCount);
            connection.setUseCaches(config.useCaches);
            connection.setKeepAlive(config.keepAlive);


            // Several values for one key are joined with ';' into a single header, so Accept
            // values a and b become "a;b"; keys with no values are skipped.
            Map<String, ArrayList<String>> headers = config.headers.getHeaders();
            if (headers != null && !headers.isEmpty())
            {
                for (Map.Entry<String, ArrayList<String>> entry : headers.entrySet())
                {
                    List<String> value = entry.getValue();
                    if (value != null && value.size() > 0)
                    {
                        String key = entry.getKey();
                        if(key.equalsIgnoreCase("User-Agent")){ //User-Agent is not passed on as a request header
                            continue;
                        }
                        StringBuilder sb = new StringBuilder(value.get(0));
                        for (int i = 1; i < value.size(); i++)
                        {
                            sb.append(";").append(value.get(i));
                        }

                        connection.setHeader(key, sb.toString());
                    }

                }
            }


            //prepare send Upload InputStream & MultiParts
            if (config.method == HttpConstants.HttpMethod.POST || config.method == HttpConstants.HttpMethod.PUT)
            {
                // Both POST and PUT may stream a raw upload, but multipart parts are handled only
                // for POST and only when no upload stream is set.
                InputStream uploadStream = null;
                BufferedOutputStream outputStream = null;
                if (config.uploadStream != null)
                {
                    // Wrapped again with the configured buffer size; the finally below closes both
                    // the wrapper and the original stream.
                    uploadStream = new BufferedInputStream(config.uploadStream, config.uploadBufferSize);

                    try
                    {
                        // Connects explicitly before taking the output stream, then writes chunk
                        // by chunk and stops early once canceled is set.
                        connection.connect();
                        outputStream = connection.getOutputStream();

                        byte[] bytes = new byte[config.uploadBufferSize];
                        int readBytes;
                        long sent = 0;
                        while ((readBytes = uploadStream.read(bytes)) != -1 && !canceled)
                        {

                            outputStream.write(bytes, 0, readBytes);
                            //progress is reported as the bytes written so far
                            sent += readBytes;
                            // Copied into a final local because the posted runnable reads it later
                            // on the handler thread, after sent has moved on.
                            final long count=sent;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if(progressListener!=null){
                                        progressListener.onProgress(HttpRequest.this,count);
                                    }
                                }
                            });

                        }


                    } catch (IOException e)
                    {
                        error =new ErrorInfo(-105,"Upload File Exception:" + e.getMessage());
                        onFailure(error);
                        return error;

                    } finally
                    {
                        try
                        {
                            uploadStream.close();
                            config.uploadStream.close();
                        } catch (IOException e)
                        {

                        }

                    }


                } else if (config.method == HttpConstants.HttpMethod.POST)
                {
                    if (config.formParts == null)
                    {

                    } else if (config.formParts.size() > 0)
                    {
                        try
                        {
                            for (FormPart formParam : config.formParts)
                            {
                                // File parts register a progress listener on the connection and
                                // prefer the part's own stream, opening its file only when none is
                                // given; other parts become plain form fields.
                                if (formParam.isFile())
                                {
                                    connection.setUploadListener(new HttpConstants.UploadProgressListener() {
                                        @Override
                                        public void onProgress(final long nextStart, final long contentLen) {
                                            post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(progressListener!=null){
                                                        progressListener.onProgress(HttpRequest.this,nextStart);
                                                    }
                                                }
                                            });


                                        }
                                    });
                                    uploadStream = formParam.getStream();
                                    if (uploadStream == null)
                                    {
                                        try
                                        {
                                            uploadStream = new BufferedInputStream(
                                                    new FileInputStream(formParam.getFile()));
                                        } catch (FileNotFoundException e)
                                        {
                                            error =new ErrorInfo(-102,"upload file not found");
                                            onFailure(error);
                                            return error;
                                        }
                                    }
                                    connection.addFile(formParam.getName(),formParam.getContentType(),formParam.getFileName(), uploadStream);
                                } else
                                {
                                    connection.addFormField(formParam.getName(), formParam.getValue());
                                }
                            }
                        } catch (IOException e)
                        {
                            error =new ErrorInfo(-105,"Upload Multi Parts IO Exception:" + e.getMessage());
                            onFailure(error);
                            return error;
                        }

                    }
            }
            }

            // No onFailure here, because post would drop it anyway once canceled is set.
            if (canceled)
            {
                error =new ErrorInfo(-104,"connection is canceled");
                return error;

            }
            // Status, message and headers are taken before the body is read, so the start callback
            // can already see them.
            statusCode = connection.getStatusCode();
            statusMessage = connection.getStatusMessage();

            Map<String, List<String>> respHeaders = connection.getResponseHeaders();
            // A new map replaces the old one, so a map obtained earlier from getResponseHeaders is
            // not updated. The values of one header are joined with ',', and entries with a null
            // key are skipped.
            responseHeaders = new HashMap<String, String>();

            for (Map.Entry<String, List<String>> entry : respHeaders.entrySet())
            {
                String kv = TextUtils.join(",", entry.getValue());
                if (entry.getKey() != null)
                    responseHeaders.put(entry.getKey(), kv);
            }
            post(new Runnable(){
                @Override
                public void run() {
                    if(startListener!=null){
                        startListener.onStart(HttpRequest.this);
                    }
                }
            });

            //File to write response; 206 appends to the partial download
            if (config.downloadFile != null)
            {

                try
                {
                    // A 206 response appends to the existing file, while any other status deletes
                    // the file and writes it afresh. After 500 saved bytes, a 206 carrying the
                    // rest extends the file, but a 200 restarts it at byte 0.
                    if (statusCode != 206)
                        config.downloadFile.delete();


                    config.fileOutput = new BufferedOutputStream(
                            new FileOutputStream(config.downloadFile, statusCode == 206));
                } catch (Exception e)
                {
                    error =new ErrorInfo(-102,"download file can't access");
                    onFailure(error);
                    return error;
                }
            }

           // Created outside the inner try, so an exception from getInputStream lands in the outer
           // catch as -1 rather than -105.
           final BufferedInputStream inStream = new BufferedInputStream(connection.getInputStream(), config.downloadBufferSize);
            byte[] buffer = new byte[config.downloadBufferSize];
            // This is 0 when Content-Length is absent, and onBody then receives that 0.
            long totalLength = this.getContentLength();



            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int readLen;
            long curLength = 0;

            try
            {
            while ((readLen = inStream.read(buffer)) != -1 && canceled == false)
            {
                // Copied because the next read reuses buffer while the posted onBody may run
                // later.
                final byte[] bytes = new byte[readLen];
                System.arraycopy(buffer, 0, bytes, 0, readLen);
                final long curLengthFinal = curLength + readLen;
                curLength = curLengthFinal;

                if (config.fileOutput != null)
                {

                        config.fileOutput.write(bytes);


                } else
                {

                        outStream.write(bytes);


                }

                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (dataListener != null) dataListener.onBody(HttpRequest.this, bytes, curLengthFinal, totalLength);


                    }
                });

            }


            // Only an in-memory download sets responseBody; a file download leaves it empty.
            if (config.fileOutput == null)
            {
                responseBody = outStream.toByteArray();
            }
        } catch (IOException e)
        {
            error =new ErrorInfo(-105,"Get Response Data Bytes, Exception:" + e.getMessage());
            onFailure(error);
            return error;
        } finally
        {
            // Flushes and closes the file even when reading failed, and ignores errors from
            // closing.
            try
            {
                inStream.close();
                outStream.close();
                if (config.fileOutput != null)
                {
                    config.fileOutput.flush();
                    config.fileOutput.close();

                }

            } catch (IOException e)
            {

            }

        }

        // Success is reported through post, so the state becomes Finished only when this runs on
        // the handler, and isSuccessful stays false until then.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                state = RequestState.Finished;
                if (finishListener != null)
                    finishListener.onSuccess(HttpRequest.this);
            }
        });

        return null;
    }

        catch (Exception e)
        {
            // Any other exception, including one from a null connection or from opening the
            // response stream, ends as code -1.
            error =new ErrorInfo(-1,"Exception:" + e.getMessage());
            onFailure(error);
        }
        finally
        {
            try
            {
                // Runs on every path out of the try, after the success or failure has already been
                // posted.
                if (this.connection != null)
                    connection.disconnect();
                // The stream opened here for an upload file is closed even when it was not sent.
                if (config.uploadFile != null && config.uploadStream != null)
                    config.uploadStream.close();
            } catch (Exception e)
            {

            }
        }
        return error;
    }

    /**
     * Sets canceled first so the worker loops stop and pending posts are dropped, then clears the
     * listeners and the timeout; it does not disconnect the connection.
     */
    public final void abort()
    {
        canceled = true;
        clearListeners();
        if(timeoutTask!=null){
           handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * The state becomes Failed only when this runnable runs. A timeout that runs first still sees
     * Running, reports -107 and cancels, and this failure is then dropped by post's canceled
     * check.
     */
    public void onFailure(final ErrorInfo e)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                state = RequestState.Failed;
                if (finishListener != null)
                    finishListener.onFailure(HttpRequest.this, e);
            }
        });
    }

    public final void onTimeout() {
        // A result already posted and run on this thread stands; the timeout comes too late.
        if (state != RequestState.Running)
            return;
        // Calls the listener directly rather than through post, then abort clears the listeners
        // and sets canceled, so results still queued from the worker are dropped.
        state = RequestState.Failed;
        if(finishListener!=null){
            finishListener.onFailure(HttpRequest.this, new ErrorInfo(-107,"Connect timeout"));
        }
        abort();
    }



    /**
     * Rejects any state other than Init with -101, so each instance runs once; that failure goes
     * through post and is lost if the request was canceled.
     */
    public final ErrorInfo startRequest()
    {
        error = null;

        if (state != RequestState.Init)
        {
            error = new ErrorInfo(-101,"Connection has run!");
            onFailure(error);
            return error;
        } else
        {
            state = RequestState.Running;
        }

        if (runSync)
        {
            return execute();
        }
        // The timeout covers the whole run, including time spent waiting in the queue, and uses
        // the same config.timeout that is given to the connection.
        timeoutTask = new Runnable()
        {
            @Override
            public void run()
            {

                onTimeout();
            }
        };
        handler.postDelayed(timeoutTask, config.timeout);
        synchronized (HttpRequest.class)
        {
            if (executor == null)
            {
                // One core thread, up to four threads with extra ones ending after one idle
                // second, and a queue of four. With four running and four waiting, the next
                // request evicts the oldest waiting one; its execute never runs, so only its
                // timeout fires and reports -107.
                executor = new ThreadPoolExecutor(1, 4, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4),
                        new ThreadPoolExecutor.DiscardOldestPolicy());
            }

        }
        executor.execute(execTask);

        return null;
    }

    public final void clearListeners()
    {
        Logger.debug("SharpLog", "cleanListener");
        finishListener = null;
        progressListener = null;
        startListener = null;
        dataListener = null;
    }

    /**
     * Checks canceled both when posting and when the proxy runs, so a cancel between the two still
     * suppresses the callback; without runSync and with no handler, the runnable is dropped.
     */
    public final void post(final Runnable runnable)
    {

        if( canceled)
            return ;
        Runnable proxy=new Runnable() {
            @Override
            public void run() {
                if(canceled)
                    return;
                runnable.run();
            }
        };
        // Synchronous runs have no handler loop, so callbacks run inline on the executing thread.
        if(runSync){
            proxy.run();
        }
       else if (handler != null)
        {
            handler.post(proxy);
        }


    }


}
