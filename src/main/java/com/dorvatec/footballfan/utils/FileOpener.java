/*
 * Opens a file or URL according to substrings in its name. Images and videos go to the in-app
 * media viewer, remote PDFs go to any app that can view the URL, and local files go to a view
 * intent whose MIME type is guessed from the name.
 */
package com.dorvatec.footballfan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorvatec.footballfan.MediaViewerActivity;

import java.io.File;

public class FileOpener {


    /**
     * The tests are substring matches anywhere in the string, not suffix checks, so a name such as
     * "clip.mp4.txt" goes to the media viewer because ".mp4" is tested first.
     */
    public static void openFile(Context context,String url,String caption,boolean isRemote)   {

        if (url.contains(".3gp") || url.contains(".mpg") || url.contains(".mpeg") || url.contains(".mpe") || url.contains(".mp4") || url.contains(".avi") || url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {

            Intent intent = new Intent(context, MediaViewerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("caption",caption);
            context.startActivity(intent);
        } else  {

            // Remote files that are neither media nor PDF are ignored without any feedback.
            if (isRemote) {
                if (url.contains(".pdf")) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } else {
                File file=new File(url);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(file);



                // Stays as the wildcard type when none of the patterns below match.
                String extension = "*/*";

                // The first matching test decides the type, and ".mp3" files are given the same
                // audio type as ".wav".
                if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                    extension = "application/msword";
                } else if (url.toString().contains(".pdf")) {
                    // PDF file
                    extension = "application/pdf";
                } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                    // Powerpoint file
                    extension = "application/vnd.ms-powerpoint";
                } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                    // Excel file
                    extension = "application/vnd.ms-excel";
                } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                    // Archive file
                    extension = url.contains(".zip") ? "application/zip" : "application/x-rar-compressed";
                } else if (url.toString().contains(".rtf")) {
                    // RTF file
                    extension = "application/rtf";
                } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                    // WAV audio file
                    extension = "audio/x-wav";
                } else if (url.toString().contains(".gif")) {
                    // GIF file
                    extension = "image/gif";
                } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                    // JPG file
                    extension = "image/jpeg";
                } else if (url.toString().contains(".txt")) {
                    // Text file
                    extension = "text/plain";
                } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") || url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                    // Video files
                    extension = "video/*";
                }

                intent.setDataAndType(uri, extension);
                // NEW_TASK lets this launch succeed from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }

        }
    }

}
