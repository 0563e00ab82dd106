/*
 * Uploads local images and text fields to a URL as one multipart/form-data POST over
 * HttpURLConnection, then parses the JSON reply into a new ReturnTypeData. Callers construct it
 * with the target URL and a log tag, optionally call setFiles and setParamsJson, then call
 * startLoad, which blocks until the server answers. Each local image is decoded at reduced size,
 * rotated to match its EXIF orientation and re-encoded as JPEG before it is written. The
 * connection and stream fields are reassigned on each startLoad and released in its finally block.
 */
package app.cre.ru.cre.internet.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import app.cre.ru.cre.R;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.IsConnectingToInternet;
import app.cre.ru.cre.utilities.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendImage {

    private HttpURLConnection connection = null;
    private DataOutputStream outputStream = null;
    private InputStream inputStream = null;
    private ByteArrayInputStream fileInputStream = null;
    private ArrayList<String> pathToOurFile;
    private HashMap<String, String> paramsJson;
    private String targetURL;
    private String tag;

    private final String lineEnd = "\r\n";
    private final String twoHyphens = "--";
    /**
     * Every part begins with "--*****" and CRLF, and the body ends with "--*****--".
     */
    private final String boundary =  "*****";
    private int bytesRead, bytesAvailable, bufferSize;
    private byte[] buffer;
    /**
     * Image bytes are copied to the connection in chunks of at most 1 MiB.
     */
    private int maxBufferSize = 1024*1024;



    public SendImage (String targetURL, String tag) {
        this.targetURL = targetURL;
        this.tag = tag;
    }

    public void setFiles(ArrayList<String> pathToOurFile) {
        this.pathToOurFile = pathToOurFile;
    }

    public void setParamsJson(HashMap<String, String> paramsJson) {
        this.paramsJson = paramsJson;
    }

    public ReturnTypeData startLoad(){

        ReturnTypeData item = new ReturnTypeData();

        // Logs only the part before '?', so query parameters stay out of the log.
        Log.e("url", this.targetURL.split("\\?")[0]);

        // When offline, no request is made: innerError is set to 1 and error stays 0, so callers
        // must check innerError separately.
        if (!IsConnectingToInternet.check()){                    //проверяем подключение к интернету
            item.innerError = 1;
            item.innerErrorInfo = ApplicationContext.getAppContext().getResources().getString(R.string.connect_error);
        }
        else {
        try {
                URL url = new URL(this.targetURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                // The boundary in this header must match the one written before each part.
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);

                outputStream = new DataOutputStream( connection.getOutputStream() );

            if (pathToOurFile != null) {
                for (int i=0; i<pathToOurFile.size(); i++) {

                    // Null, empty and "http"-prefixed entries are skipped, but i still counts
                    // them. For example, with [remoteUrl, localPath] the local file is sent as
                    // "photo2".
                    if (pathToOurFile.get(i) != null && !pathToOurFile.get(i).equals("") && !pathToOurFile.get(i).startsWith("http")) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the image dimensions, without allocating
                        // pixels, so that a sample factor can be chosen.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(pathToOurFile.get(i), options);

                        // The sample factor comes from Utils for a 500×500 target, and the second
                        // decode then loads the smaller bitmap.
                        options.inSampleSize = Utils.calculateInSampleSize(options, 500, 500);
                        options.inJustDecodeBounds = false;
                        Bitmap bmp = BitmapFactory.decodeFile(pathToOurFile.get(i), options);

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();

                        ExifInterface ei = new ExifInterface(pathToOurFile.get(i));
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        // Only the 90, 180 and 270 degree tags cause rotation. Undefined, normal
                        // and mirrored orientations leave the bitmap as decoded.
                        switch (orientation) {

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bmp = rotateImage(bmp, 90);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bmp = rotateImage(bmp, 180);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                bmp = rotateImage(bmp, 270);
                                break;
                        }

                        // Re-encodes at JPEG quality 70 into memory, and the bytes are then
                        // streamed into the request.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                        fileInputStream = new ByteArrayInputStream( bos.toByteArray() );
                        bos.close();
                        bmp.recycle();

                        outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                        // Field name is "photo" for index 0 and "photo" followed by i+1 otherwise
                        // (i=2 gives "photo3"). The filename is the full local path.
                        outputStream.writeBytes("Content-Disposition: form-data; name=\"photo"+((i==0) ? "":String.valueOf(i+1))+"\";filename=\"" + pathToOurFile.get(i) + "\"" + lineEnd);
                        outputStream.writeBytes(lineEnd);

                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        buffer = new byte[bufferSize];
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                        // Repeats until the in-memory stream is exhausted, at which point read
                        // returns -1 and the loop ends.
                        while (bytesRead > 0){
                            outputStream.write(buffer, 0, bufferSize);
                            bytesAvailable = fileInputStream.available();
                            bufferSize = Math.min(bytesAvailable, maxBufferSize);
                            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                        }

                        outputStream.writeBytes(lineEnd);

                        if (fileInputStream != null)
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                }
            }

                // Text fields follow all image parts. HashMap gives no fixed field order, and each
                // value is sent as UTF-8, with a null value written as "null".
                if (paramsJson != null)
                for(Map.Entry<String, String> entry: paramsJson.entrySet()){
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);

                    outputStream.write((entry.getValue()+"").getBytes("UTF-8"));
                    outputStream.writeBytes(lineEnd);

                    Log.e(entry.getKey(), entry.getValue());
                }

                //finishing
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                Log.e("jknkj", outputStream.toString());

                //Responses from server(code and message)
                inputStream = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer response = new StringBuffer();

                // Lines are joined without separators until readLine returns null, and only then
                // is the text parsed.
                while (true) {
                    String line = rd.readLine();

                    if(line != null) response.append(line);
                    else {
                        rd.close();
                        Log.e(tag, "msg " + Uri.decode(response.toString()));

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());

                            // For a nonzero code, data.message is required. If it is missing, the
                            // JSONException path replaces the server code with error 1.
                            item.error = jsonObject.getInt("error");
                            if (item.error != 0) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                item.error_info = jsonObject1.getString("message");
                            }else item.jsonObject = jsonObject;

                            item.jsonObject = jsonObject;

                        }catch (JSONException e) {
                            e.printStackTrace();
                            item.error = 1;
                            item.error_info = ApplicationContext.getAppContext().getResources().getString(R.string.just_error);
                        }

                        break;
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
                item.error = 1;
                item.error_info = ApplicationContext.getAppContext().getResources().getString(R.string.just_error);
            } finally {
                if (connection != null) connection.disconnect();
                if (inputStream != null) {
                    try{
                        inputStream.close();
                    }
                    catch (IOException ex){
                        ex.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try{
                        outputStream.flush();
                        outputStream.close();
                    }
                    catch (IOException ex){
                        ex.printStackTrace();
                    }
                }
            }
        }

        return item;
    }

    /**
     * Returns a new bitmap rotated by angle degrees with filtering on. Width and height swap for
     * 90 and 270 degrees.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

}
