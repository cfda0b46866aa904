/*
 * Opens the FeatherActivity editor on a file and keeps the input path and a derived output path in
 * shared static fields. start() fills both and launches the editor for a result; callers later
 * read them through input() and output(), and end() clears both to null.
 */
package com.jalvetix.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.aviary.android.feather.FeatherActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Aviary {

  private static String input, output;
  public static final int ACTION_REQUEST_FEATHER = 1337;

  /**
   * context must be an Activity because it is cast for startActivityForResult; the editor's result
   * returns to that activity with request code ACTION_REQUEST_FEATHER.
   */
  public static void start(Context context, String inputFile) {
    input = inputFile;
    Intent newIntent = new Intent( context, FeatherActivity.class );
		newIntent.setData( Uri.parse( inputFile ) );
    // API key
		newIntent.putExtra( "API_KEY", "YOUR_AVIARY_API_KEY" );
    // ".processed" goes before the file's extension, so "cat.jpeg" becomes "cat.processed.jpeg".
    output = inputFile.replaceFirst("(\\.[^./]*)?$", ".processed$0");
		newIntent.putExtra( "output", Uri.parse(output));
		newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
    newIntent.putExtra("output-quality", 85);
		newIntent.putExtra( "effect-enable-fast-preview", true );
		// Hashing the current time with the key string gives a 64-character hex id, so calls in
		// different milliseconds get different ids.
		String sessionId = sha256(System.currentTimeMillis() + "YOUR_AVIARY_API_KEY");
		newIntent.putExtra( "output-hires-session-id", sessionId);
		newIntent.putExtra("tools-vibration-disabled", true);
		
		((Activity)context).startActivityForResult( newIntent, ACTION_REQUEST_FEATHER );

  }

  public static String sha256(String base) {
    try{
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(base.getBytes());
        StringBuffer hexString = new StringBuffer();

        for (byte aHash : hash) {
            // Masking with 0xff turns each signed byte into 0..255, so -1 prints as ff and every
            // byte adds exactly two digits.
            hexString.append(String.format("%02x", 0xff & aHash));
        }

        return hexString.toString();
    } catch(NoSuchAlgorithmException ex){
        ex.printStackTrace();
        return null;
    }
}

  public static String input() {
    return input;
  }

  public static String output() {
    return output;
  }
  
  public static void end() {
    input = null;
    output = null;
  }

}
