/*
 * Uploads a file, a document or a byte array to the upload service as a multipart part named
 * "file", and reports progress and the outcome through an UploadCallback. Each constructor records
 * the payload size in fileSize, wraps the payload in one of the inner RequestBody classes, builds
 * the part and enqueues the call right away with locale, token and app-version values. While
 * OkHttp writes the body, the body classes post ProgressRunnable instances to the main looper, and
 * these read the shared callback and fileSize fields. Because the request starts inside the
 * constructor, setCallback must be called right after construction, before any progress or
 * response arrives.
 */
package app.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.helpers.upload.InterfaceFileUpload;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.uploadeRespinse.UploadResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.network.WalletApiClient;

import androidx.documentfile.provider.DocumentFile;

import okio.BufferedSink;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUploader {
    /**
     * Set through setCallback after construction; read by the response handlers and by
     * ProgressRunnable.
     */
    private UploadCallback callback;
    /**
     * Payload length taken at construction; ProgressRunnable formats it into the size text passed
     * to onProgress.
     */
    long fileSize ;

    /**
     * Uploads a file from disk under a generated name that keeps the file's last dot-separated
     * suffix, e.g. "photo.jpg" is sent as "file_<millis>.jpg".
     */
    public FileUploader(File file, final Context context) {
        fileSize = file.length();
        // The service proxy comes from the Retrofit instance ApiClient caches, so every upload
        // shares its HTTP client and Gson converter.
        InterfaceFileUpload uploadService = ApiClient.getClient().create(InterfaceFileUpload.class);

        String fileName = "file_" + System.currentTimeMillis();

        RequestBody requestFile = new FileRequestBody(file);

        // The length check guards names made only of dots, which split to an empty array; a name
        // without a dot, such as "report", yields one element and gets ".report" appended.
        String[] parts = file.getName().split("\\.");
        if (parts.length > 0)
            fileName += "." + parts[parts.length - 1];

        MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName, requestFile);

        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(null);

        // Sends the part with the current locale, the stored token and an "android_v" version tag;
        // enqueue runs the call asynchronously and returns at once, so the constructor finishes
        // before any response.
        uploadService.UploadFile(body, WalletApiClient.getInstance(context).getLocale(),
                sharedPreferencesHandler.loadTokenReal(), "android_v" + WalletApplication.Companion.getAppVersion()).enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                // Logging only: if the body is null, toString throws here and the exception is
                // just logged, so control still reaches the status checks below.
                try {
                    DebugLog.log("code: " + response.code());
                    DebugLog.log("body "+response.body().toString());
                }catch (Exception e){
                    DebugLog.log(  "catch : "+e.getMessage());
                }
                // A result counts as success only with HTTP 200 and a true meta success flag; then
                // onSuccess receives the response's data string.
                if (response != null && response.code() == 200) {
                    if (response.body().getMeta().getSuccess()) {
                        DebugLog.log("success "+response.body().getData());
                        callback.onSuccess(response.body().getData());
                    } else {
                        // If reading the message or onError throws, onFailed is called instead, so
                        // a missing body or message still ends in a callback.
                        try {
                            DebugLog.log("try 1");
                            callback.onError(response.body().getMessage());
                        }catch (Exception e){
                            DebugLog.log(  "catch 1 "+e.getMessage());
                            callback.onFailed();
                        }

                    }
                } else {
                    // Retrofit leaves body() null for non-2xx responses, so for those the
                    // dereference throws and the catch reports onFailed; a 2xx code other than 200
                    // still passes its message to onError.
                    try {
                        DebugLog.log( "try ");
                        callback.onError(response.body().getMessage());
                    }catch (Exception e){
                        DebugLog.log(  "catch "+e.getMessage());
                        callback.onFailed();
                    }

                }
            }

            // Transport-level failures, such as no connection or a timeout, carry no response and
            // go straight to onFailed.
            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                DebugLog.log(  "onFailure "+t.getMessage());
                callback.onFailed();
            }
        });

    }

    /**
     * Call right after constructing, since the upload is already in flight; replacing the callback
     * later redirects only the progress and result calls that come after.
     */
    public void setCallback(UploadCallback cb) {
        this.callback = cb;
    }

    /**
     * onProgress runs on the main thread through the main-looper Handler; the other three methods
     * are called from the Retrofit Callback.
     */
    public interface UploadCallback {
        void onProgress(int bytesSent, int totalBytes, String fileSize);
        void onSuccess(String response);
        void onError(String messageError);
        void onFailed();

    }

    /**
     * Uploads a document through its content URI, first trying the document's own display name as
     * the part file name.
     */
    public FileUploader(DocumentFile file, final Context context) {
        fileSize = file.length();


        InterfaceFileUpload uploadService = ApiClient.getClient().create(InterfaceFileUpload.class);
        String fileName = file.getName();
        // Reads the document through the ContentResolver by its URI, so no file-system path is
        // needed.
        RequestBody requestFile = new UriRequestBody(file,context);

        MultipartBody.Part body;

        String[] parts;
        // If creating the part with the document's own name throws, the catch retries once with a
        // generated name keeping the last dot-separated suffix, as the File constructor does.
        try {
            body = MultipartBody.Part.createFormData("file", fileName, requestFile);
        }catch (Exception e){

             fileName = "file_" + System.currentTimeMillis();
            parts = file.getName().split("\\.");
            if (parts.length > 0)
                fileName += "." + parts[parts.length - 1];
             body = MultipartBody.Part.createFormData("file", fileName, requestFile);

        }





        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(null);

        // Response handling matches the File constructor: 200 plus meta success gives onSuccess,
        // otherwise onError, with onFailed when that throws or the transport fails.
        uploadService.UploadFile(body, WalletApiClient.getInstance(context).getLocale(),
                sharedPreferencesHandler.loadTokenReal(), "android_v"+ WalletApplication.Companion.getAppVersion()).enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                try {
                    DebugLog.log("code: " + response.code());
                    DebugLog.log("body "+response.body().toString());
                }catch (Exception e){
                    DebugLog.log(  "catch : "+e.getMessage());
                }
                if (response != null && response.code() == 200) {
                    if (response.body().getMeta().getSuccess()) {
                        DebugLog.log("success "+response.body().getData());
                        callback.onSuccess(response.body().getData());
                    } else {
                        try {
                            DebugLog.log("try 1");
                            callback.onError(response.body().getMessage());
                        }catch (Exception e){
                            DebugLog.log(  "catch 1 "+e.getMessage());
                            callback.onFailed();
                        }

                    }
                } else {
                    try {
                        DebugLog.log("try ");
                        callback.onError(response.body().getMessage());
                    }catch (Exception e){
                        DebugLog.log("catch "+e.getMessage());
                        callback.onFailed();
                    }

                }
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                DebugLog.log(  "onFailure "+t.getMessage());
                callback.onFailed();
            }
        });

    }
    /**
     * Uploads in-memory bytes; the extension is given without a leading dot because one is added,
     * so "png" yields "file_<millis>.png".
     */
    public FileUploader(byte[] data,String extension, final Context context) {
        fileSize = data.length;
        InterfaceFileUpload uploadService = ApiClient.getClient().create(InterfaceFileUpload.class);
        String fileName =   "file_" + System.currentTimeMillis();
        RequestBody requestFile = new ByteArrayRequestBody(data);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName+"."+extension, requestFile);

        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(null);

        uploadService.UploadFile(body, WalletApiClient.getInstance(context).getLocale(),
                sharedPreferencesHandler.loadTokenReal(), "android_v"+ WalletApplication.Companion.getAppVersion()).enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                try {
                    DebugLog.log("code: " + response.code());
                    DebugLog.log("body "+response.body().toString());
                }catch (Exception e){
                    DebugLog.log(  "catch : "+e.getMessage());
                }
                if (response != null && response.code() == 200) {
                    if (response.body().getMeta().getSuccess()) {
                        DebugLog.log("success "+response.body().getData());

                        callback.onSuccess(response.body().getData());
                    } else {
                        try {
                            DebugLog.log("try 1");
                            callback.onError(response.body().getMessage());
                        }catch (Exception e){
                            DebugLog.log(  "catch 1 "+e.getMessage());
                            callback.onFailed();
                        }

                    }
                } else {
                    try {
                        DebugLog.log("try ");
                        callback.onError(response.body().getMessage());
                    }catch (Exception e){
                        DebugLog.log(  "catch "+e.getMessage());
                        callback.onFailed();
                    }

                }
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                DebugLog.log(  "onFailure "+t.getMessage());
                callback.onFailed();
            }
        });
    }



    /**
     * Streams a byte array in buffer-sized chunks so progress can be posted per chunk; when the
     * array is no larger than the buffer, one chunk covers all of it.
     */
    public class ByteArrayRequestBody extends RequestBody {
        private byte[] data;

        public ByteArrayRequestBody(byte[] data) {
            this.data = data;
        }

        @Override
        public long contentLength() throws IOException {
            return data.length;
        }

        @Override
        public MediaType contentType() {
            // Each body reports multipart/form-data as its own type, and createFormData carries
            // this into the part's Content-Type header.
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long fileLength = data.length;
            // A new buffer of this fixed size is allocated on every writeTo call.
            final int DEFAULT_BUFFER_SIZE = 20000048;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            InputStream in = new ByteArrayInputStream(data);
            long uploaded = 0;
            try {
                // Progress goes through a main-looper Handler because an enqueued call writes its
                // body on an OkHttp worker thread, and this lets onProgress touch the UI.
                Handler handler = new Handler(Looper.getMainLooper());
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Posted after adding this chunk, so each report includes it and the last one
                    // shows 100.
                    uploaded += read;
                    handler.post(new ProgressRunnable(uploaded, fileLength));
                    sink.write(buffer, 0, read);
                    Log.e("FileUploader", String.valueOf(uploaded));
                }
            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e.getMessage()));
                // IOExceptions are rethrown unchanged and anything else is wrapped, since writeTo
                // may only throw IOException; OkHttp then fails the call and onFailure runs.
                if (e instanceof IOException) throw (IOException) e;
                throw new IOException(e);
            } finally {
                // Closing in finally releases the stream on both normal completion and failure.
                in.close();
            }
        }
    }

    /**
     * Captures one progress snapshot per chunk, so the main thread sees the counts as they were
     * when posted rather than the still-changing loop variables.
     */
    private class ProgressRunnable implements Runnable {
        private long totalBytes;
        private long bytesSent;

        ProgressRunnable(long bytesSent, long totalBytes) {
            this.bytesSent = bytesSent;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            // Multiplies in long before dividing, so large sizes do not overflow; e.g. 50,000 of
            // 200,000 bytes gives 100*50000/200000 = 25. A totalBytes of 0 would throw
            // ArithmeticException, which is why the URI body skips posting in that case.
            int progress = (int) (100 * bytesSent / totalBytes);
            int percentage = (int) (bytesSent*100 / totalBytes);
            // Both int arguments carry the same percentage, and the size text uses the
            // whole-payload fileSize, e.g. 1,572,864 bytes gives "File Size: 1.5 MB".
            callback.onProgress(progress, percentage, "File Size: " + FileSizeFormatter.formatSize(fileSize));
        }
    }


    /**
     * Streams a file from disk; contentLength and writeTo each call file.length() again, so they
     * agree only if the file is not changed during the upload.
     */
    public class FileRequestBody extends RequestBody {
        private File file;

        public FileRequestBody(File file) {
            this.file = file;
        }

        @Override
        public long contentLength() throws IOException {
            return file.length();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long fileLength = file.length();
            final int DEFAULT_BUFFER_SIZE = 20000048;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            // Opened before the try, so if opening throws there is nothing to close and the
            // exception propagates unwrapped.
            FileInputStream in = new FileInputStream(file);
            long uploaded = 0;
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                int read;
                while ((read = in.read(buffer)) != -1) {
                    uploaded += read;
                    handler.post(new ProgressRunnable(uploaded, fileLength));
                    sink.write(buffer, 0, read);
                    Log.e("FileUploader", String.valueOf(uploaded));
                }
            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e.getMessage()));
                if (e instanceof IOException) throw (IOException) e;
                throw new IOException(e);
            } finally {
                in.close();
            }
        }
    }


    /**
     * Streams a document opened through the ContentResolver; the Context is kept only to reach
     * that resolver.
     */
    public class UriRequestBody extends RequestBody {
        private DocumentFile source;
        private Context context;

        public UriRequestBody(DocumentFile source, Context context) {
            this.source = source;
            this.context = context;
        }

        @Override
        public long contentLength() throws IOException {
            return source.length();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // DocumentFile reports 0 when the length is unknown, and that turns off the progress
            // reports below.
            long fileLength = source.length();
            final int DEFAULT_BUFFER_SIZE = 20000048;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            InputStream in = context.getContentResolver().openInputStream(source.getUri());
            long uploaded = 0;
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                int read;
                while ((read = in.read(buffer)) != -1) {
                    uploaded += read;
                    // Skips progress when the length is 0, since ProgressRunnable divides by it;
                    // the bytes are still written.
                    if (fileLength > 0)
                        handler.post(new ProgressRunnable(uploaded, fileLength));
                    sink.write(buffer, 0, read);
                    Log.e("FileUploader", String.valueOf(uploaded));
                }
            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e.getMessage()));
                if (e instanceof IOException) throw (IOException) e;
                throw new IOException(e);
            } finally {
                in.close();
            }
        }
    }



}
