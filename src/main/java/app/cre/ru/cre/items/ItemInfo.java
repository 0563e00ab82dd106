/*
 * Wraps the private "user_info" SharedPreferences, fetched from the application context when an
 * ItemInfo is built, with typed getters and setters under one key per property. Setters use apply,
 * so later reads see the new value at once while the disk write happens in the background. Missing
 * ints read as 0 and most strings read as empty. The sound link and the three font strings read as
 * null, and isFirst reads as true. saveSplashScreen stands apart: it downloads a URL into a named
 * file under the external storage folder CRE/.nomedia.
 */
package app.cre.ru.cre.items;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import app.cre.ru.cre.utilities.ApplicationContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ItemInfo {

    private SharedPreferences preferences;

    public ItemInfo() {
        // All instances read and write the same preferences file, so a value set through one
        // ItemInfo is seen through any other.
        preferences = ApplicationContext.getAppContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public int getPartner_id() {
        return preferences.getInt("partner_id", 0);
    }

    public void setPartner_id(int partner_id) {
        preferences.edit().putInt("partner_id", partner_id).apply();
    }

    public String getFile() {
        return preferences.getString("file", "");
    }

    public void setFile(String file) {
        preferences.edit().putString("file", file).apply();
    }
    public void setFile2(String file) {
        preferences.edit().putString("file2", file).apply();
    }


    public String getLogo() {
        return preferences.getString("logo", "");
    }

    public void setLogo(String logo) {
        preferences.edit().putString("logo", logo).apply();
    }

    public String getStart_text() {
        return preferences.getString("start_text", "");
    }

    public void setStart_text(String start_text) {
        preferences.edit().putString("start_text", start_text).apply();
    }

    public String getPersonal_text() {
        return preferences.getString("personal_text", "");
    }

    public void setPersonal_text(String personal_text) {
        preferences.edit().putString("personal_text", personal_text).apply();
    }

    public String getSubs_text() {
        return preferences.getString("subs_text", "");
    }

    public void setSubs_text(String subs_text) {
        preferences.edit().putString("subs_text", subs_text).apply();
    }

    public String getM_length() {
        return preferences.getString("m_length", "");
    }

    public void setM_length(String m_length) {
        preferences.edit().putString("m_length", m_length).apply();
    }

    public int getUser_partner_id() {
        return preferences.getInt("user_partner_id", 0);
    }

    public void setUser_partner_id(int user_partner_id) {
        preferences.edit().putInt("user_partner_id", user_partner_id).apply();
    }

    public String getSubscribe_terms() {
        return preferences.getString("subscribe_terms", "");
    }

    public void setSubscribe_terms(String subscribe_terms) {
        preferences.edit().putString("subscribe_terms", subscribe_terms).apply();
    }

    public int getPurchased() {
        return preferences.getInt("purchased", 0);
    }

    public void setPurchased(int purchased) {
        preferences.edit().putInt("purchased", purchased).apply();
    }

    public String getType() {
        return preferences.getString("type", "");
    }

    public void setType(String type) {
        preferences.edit().putString("type", type).apply();
    }


    public boolean getIsFirstIn(){
        // Defaults to true, so a fresh install reads as a first entry until setIsFirstIn(false) is
        // stored.
        return preferences.getBoolean("isFirst",true);
    }

    public void setIsFirstIn(boolean isFirst){
        preferences.edit().putBoolean("isFirst", isFirst).apply();
    }

    public void setAdvertSoundLink(String advertSoundLink) {
        preferences.edit().putString("soundLink", advertSoundLink).apply();
    }

    public String getAdvertSoundLink() {
       // Returns null, not an empty string, when the key was never set, so callers must check for
       // null.
       return preferences.getString("soundLink", null);
    }


    public void setFontTitle(String font) {
        preferences.edit().putString("fontTitle", font).apply();
    }

    public String getFontTitle() {
        // The three font getters share this null default when nothing has been saved.
        return preferences.getString("fontTitle", null);
    }


    public void setFontAnons(String font) {
        preferences.edit().putString("fontAnons", font).apply();
    }

    public String getFontAnons() {
        return preferences.getString("fontAnons", null);
    }


    public void setFontText(String font) {
        preferences.edit().putString("fontText", font).apply();
    }

    public String getFontText() {
        return preferences.getString("fontText", null);
    }




    /**
     * Runs network and file I/O on the calling thread, so it must not be called from the main
     * thread, where Android rejects network access. MalformedURLException and IOException are
     * printed and swallowed, so the caller gets no sign of success. A partly written file can
     * remain if reading fails midway.
     */
    public void saveSplashScreen(String url_image, String fileName) {
        try {

            URL url = new URL(url_image);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();

            // The folder and any missing parents are created when absent.
            String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRE/.nomedia/";
            File SDCardRoot = new File(folderPath);
            if (!SDCardRoot.exists()) {
                SDCardRoot.mkdirs();
            }


            // A file that already has this name is replaced, because the output stream opened
            // below truncates it.
            File file = new File(SDCardRoot, fileName);
            if (file.createNewFile()) {
                file.createNewFile();
            }

            // create a new file, to save the downloaded file
            FileOutputStream fileOutput = new FileOutputStream(file);
            try {

                // Stream used for reading the data from the internet
                InputStream inputStream = urlConnection.getInputStream();

                // this is the total size of the file which we are downloading
                int totalSize = urlConnection.getContentLength();
                int downloadedSize = 0;
                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                // Copies 1024-byte chunks until read returns -1 at end of stream; totalSize, -1
                // when the server sends no length, is only logged.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;
                    Log.i("Progress:", "downloadedSize:" + downloadedSize + "totalSize:" + totalSize);
                }

            } finally {
                // Closing in finally releases the file even when reading throws.
                fileOutput.close();
            }

        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }


}
