package core;

import android.app.Activity;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the translation service at serverUrl + "/translate" for a text in another language. The
 * text goes as the request body, the language code as "to"; the reply keeps one line for each line.
 */
public class Translator
{
    /** The translated text, or "" when the service cannot be reached. */
    public String translate(Activity activity, String text, String languageCode)
    {
        try
        {
            URL url = new URL(AppGlobals.serverUrl + "/translate?to=" + URLEncoder.encode(languageCode, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try
            {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = connection.getInputStream())
                {
                    return IOUtils.toString(in, StandardCharsets.UTF_8);
                }
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return "";
        }
    }
}
