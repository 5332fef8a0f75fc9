/*
 * Moves downloaded team logos from a temp folder into the team-logo folder and shows each one on
 * the league-table ImageViews waiting for that file name. initDownloadListener installs the shared
 * static listener that does this, and copyFile performs the byte copy it depends on. Matching uses
 * LeagueTableAdapter.imageTargets, which maps each ImageView to the file name it expects.
 */
package ir.garrarix.futsalcasa.util;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import ir.garrarix.futsalcasa.G;
import ir.garrarix.futsalcasa.adapter.LeagueTableAdapter;
import ir.garrarix.futsalcasa.listener.InfoTableListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TeamLogoLoader {


    private static ArrayList<String> pendingFiles = new ArrayList<>();

    /**
     * Static, so one listener is shared by all instances; the constructor and initDownloadListener
     * each replace it.
     */
    private static InfoTableListener downloadListener;

    public TeamLogoLoader(InfoTableListener downloadListener) {
        TeamLogoLoader.downloadListener = downloadListener;
    }

    public static void initDownloadListener() {
        downloadListener = new InfoTableListener() {
            @Override
            public void showSuccess(String resultsUrl) {
                // move the downloaded logo from the temp folder into the team-logo folder
                final String path = resultsUrl.replace("/temp/", "/team-logo/");
                // The source file is deleted only once the copy has succeeded.
                boolean copied = copyFile(resultsUrl, path);

                final File file = new File(resultsUrl);
                if (copied) {
                    file.delete();
                }

                // The last path segment, for example "12.png", is compared with each ImageView's
                // expected name; every view waiting for that name gets the decoded bitmap.
                final String[] temp = resultsUrl.split("/");
                String result = temp[temp.length - 1];

                for (ImageView imageView : LeagueTableAdapter.imageTargets.keySet()) {
                    if (LeagueTableAdapter.imageTargets.get(imageView).equals(result)) {
                        Log.i("Log", "File to check exist: " + result);
                        if (imageView != null) {
                            imageView.setImageBitmap(BitmapFactory.decodeFile(path,new BitmapFactory.Options()));
                        }
                    }
                }
            }

            @Override
            public void showFailure(String errorMessage) {

            }
        };
    }

    /**
     * Errors are printed, not thrown; the result is false after a failed or partial copy.
     */
    public static boolean copyFile(String inputPath, String outputPath) {

        boolean copied = false;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {

            in = new FileInputStream(inputPath);
            // Opening the output creates the file or truncates an existing one.
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[G.bufferSize];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Reached only when the whole input has been copied without an exception.
            copied = true;

        } catch (FileNotFoundException fnfe1) {
            fnfe1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Close the streams
            try {
                // Each stream is closed in its own try, so a failure closing the input does not
                // stop the output from being flushed and closed.
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return copied;
    }


}
