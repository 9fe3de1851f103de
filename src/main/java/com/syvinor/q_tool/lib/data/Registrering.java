/*
 * Holds one registration (name, date, photo and sound references, GPS text and a control string)
 * and appends it as one JSON record to a text file under /sdcard/qtool.
 */
package com.syvinor.q_tool.lib.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Registrering {

    public int id;
    public String navn;
    public Date dato;
    public String dateStr;
    public String photo;
    public String sound;
    public String gpsKoordinater;
    public String kontrolStr;

    public Registrering(int id, String navn, String photo, String sound, Date dato, String gpsKoordinater) {
        super();
        this.id = id;
        this.navn = navn;
        this.dato = dato;
        this.photo = photo;
        this.sound = sound;
        this.gpsKoordinater = gpsKoordinater;
    }

    @Override
    public String toString() {
        return "Registrering [id=" + id + ", navn=" + navn + ", dato=" + dato + ", photo=" + photo + ", sound=" + sound +
                ", gpsKoordinater=" + gpsKoordinater + ", kontrolStr=" + kontrolStr + "]";
    }

    /**
     * Formats dato as day-month-year with the Danish locale and stores the result in dateStr
     * before building the JSON, so each call overwrites dateStr.
     */
    public void writeToFile() {
        Locale currentLocale = new Locale("da", "DK");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", currentLocale);
        this.dateStr = sdf.format(this.dato);

        JSONObject qJSON = new JSONObject();
        try {
            // If any put fails, the exception is only printed and the partly filled object is
            // still written below.
            qJSON.put("id", this.id).put("navn", this.navn).put("dato", this.dateStr).put("photo", this.photo)
                    .put("sound", this.sound).put("gpsKoordinater", this.gpsKoordinater)
                    .put("kontrolStr", this.kontrolStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        File qtoolFolder = new File("/sdcard/qtool");
        // The return value of mkdir is ignored, so an already existing folder does not stop the
        // write.
        qtoolFolder.mkdir();

        File qtoolFile = new File("/sdcard/qtool/qtool.txt");

        try {
            // The stream opens in append mode, so each call adds a record after the earlier ones
            // instead of replacing the file.
            FileOutputStream fos = new FileOutputStream(qtoolFile, true);
            String jsonText = qJSON.toString(0);
            // Bytes are written as UTF-8, with a newline after each record.
            fos.write((jsonText + "\n").getBytes("UTF-8"));
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void readFromFile() {
    }

}
