/*
 * Reads media from the MediaStore and groups file paths, either by folder name or by calendar day.
 * The two folder methods each run one cursor over external images or videos and build a map from
 * bucket name to the paths in that bucket. getAllImageVideosOfGallery turns each image path into a
 * dd/MM/yyyy day via convertLongTimeFormatToString. It then hands the set of days and the path/day
 * pairs to GroupFileByDate, which builds a map ordered newest day first. convertDpToPixel is a
 * standalone size helper.
 */
package com.melverix.util;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.melverix.model.ImageVideoModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class GalleryUtils {

    /**
     * Returns a map from bucket display name to the paths of all external images in that bucket,
     * in cursor order; an empty store gives an empty map.
     */
    public static HashMap<String, ArrayList<String>> getImageFolderList(Activity activity) {
        ArrayList<String> category = new ArrayList<>();
        HashMap<String, ArrayList<String>> imageFiles = new HashMap<>();
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = activity.getContentResolver().query(contentUri,
                projection,
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do {
                String folderName = cursor.getString(columnIndex);
                if (!category.contains(folderName)) {
                    category.add(folderName);
                }
                // A folder seen for the first time gets a fresh list, which the put below stores;
                // for a known folder the put just rewrites the same list.
                ArrayList<String> images = imageFiles.get(folderName);
                if (images == null) {
                    images = new ArrayList<>();
                }
                images.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                imageFiles.put(folderName, images);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return imageFiles;
    }

    /**
     * Same grouping as getImageFolderList, applied to external video files.
     */
    public static HashMap<String, ArrayList<String>> getVideoFolderList(Activity activity) {
        ArrayList<String> category = new ArrayList<>();
        HashMap<String, ArrayList<String>> videoFiles = new HashMap<>();
        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME };
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = activity.getContentResolver().query(contentUri,
                projection,
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            do {
                String folderName = cursor.getString(columnIndex);
                if (!category.contains(folderName)) {
                    category.add(folderName);
                }
                ArrayList<String> videos = videoFiles.get(folderName);
                if (videos == null) {
                    videos = new ArrayList<>();
                }
                videos.add(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                videoFiles.put(folderName, videos);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoFiles;
    }

    public static Map<String, ArrayList<String>> getAllImageVideosOfGallery(@NonNull Activity activity) {
        final String[] projection =
                {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE };

        final Uri queryUri = MediaStore.Files.getContentUri("external");

        // Despite the method name, the selection keeps only images; rows come back newest
        // DATE_ADDED first, but that order is lost once the paths are regrouped by day.
        final Cursor mediaFiles = activity.getContentResolver().query(queryUri, projection,
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, // Return only image metadata
                        null, MediaStore.MediaColumns.DATE_ADDED + " DESC");

        ArrayList<ImageVideoModel> imageVideoModels = new ArrayList<>();
        TreeSet<String> dates = new TreeSet<>();

        for (int i = 0; i < mediaFiles.getCount(); i++){
            mediaFiles.moveToPosition(i);
            String filePath = mediaFiles.getString(mediaFiles.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            File myFile = new File(filePath);
            // The day comes from the file's last-modified time, not from DATE_ADDED;
            // File.lastModified returns 0 for a missing file, which formats as 01/01/1970 in UTC.
            long date = myFile.lastModified();
            String myDate;
            // zero-pad a date string that lacks its leading digit
            if (convertLongTimeFormatToString(date).length() == 7){
                myDate = "0" + convertLongTimeFormatToString(date);
            }else{
                myDate = convertLongTimeFormatToString(date);
            }
            // The TreeSet drops repeated days, so each day becomes a single key in the grouped
            // map.
            dates.add(myDate);
            imageVideoModels.add(new ImageVideoModel(filePath, myDate));
        }

        mediaFiles.close();

        return GroupFileByDate(dates, imageVideoModels);
    }

    /**
     * Keys are parsed as dd/MM/yyyy dates and sorted in descending order. For example, 20/01/2021
     * comes before 10/12/2020, although plain string order would put it after. A key that fails to
     * parse throws IllegalArgumentException.
     */
    public static Map<String, ArrayList<String>> GroupFileByDate(TreeSet dates, ArrayList<ImageVideoModel> imageVideoModels){
        // newest date first
        Map<String, ArrayList<String>> disPlayImage = new TreeMap<>(new Comparator<String>() {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            @Override
            public int compare(String o1, String o2) {
                try {
                    return df.parse(o2).compareTo(df.parse(o1));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });

        // Every day is added first with an empty list, so the lookup in the next loop finds a list
        // for each model whose date is one of the given dates.
        for (Object date : dates){
            disPlayImage.put(date.toString(), new ArrayList<String>());
        }

        for (ImageVideoModel imageVideoModel : imageVideoModels){
            disPlayImage.get(imageVideoModel.getDate()).add(imageVideoModel.getUrl());
        }

        return  disPlayImage;
    }

    /**
     * Formats in the default time zone, so one timestamp can fall on different days on different
     * devices.
     */
    public static String convertLongTimeFormatToString (long timeStamp){
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(date);
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and rounds: 10 dp at 480 dpi gives 30 px.
     * Uses the system display metrics, not an activity's.
     */
    public static int convertDpToPixel(float dp) {
        float px = dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
        return Math.round(px);
    }
}
