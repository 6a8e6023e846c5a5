/*
 * Helpers that log a map of assets, render an integer-keyed map as a brace-wrapped string, turn a
 * string into per-chunk read counts, and log a byte array as signed integers. The methods are
 * static and do not call each other. Results go either to Logcat through Log.i or back to the
 * caller.
 */
package io.calrerex.messenger;

import android.util.Log;

import io.calrerex.messenger.models.SupportedAsset;

import ir.bamboosoft.stellarsdk.sdk.responses.AccountResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class TestClass {

    public AccountResponse response= new AccountResponse(null,null) ;


    /**
     * Logs one line per entry under the "image" tag; a null value would throw NullPointerException
     * from toString().
     */
    public static void show( Map<String,SupportedAsset> myMap) {

        for (Map.Entry<String,SupportedAsset> entry : myMap.entrySet()) {
            Log.i("image" , "image : " + entry.getKey() + " : " + entry.getValue().toString());
        }
    }
    /**
     * Builds the text in keySet iteration order, for example {1=a, 2=b} gives "{1=a, 2=b}" and an
     * empty map gives "{}".
     */
    public static  String convertWithIteration(Map<Integer, ?> map) {
        StringBuilder mapAsString = new StringBuilder("{");
        for (Integer key : map.keySet()) {
            mapAsString.append(key + "=" + map.get(key) + ", ");
        }
        // strip the trailing ", " only when at least one entry was appended
        if (mapAsString.length() > 1) {
            mapAsString.delete(mapAsString.length()-2, mapAsString.length());
        }
        mapAsString.append("}");
        return mapAsString.toString();
    }


    // writes the number of bytes read per 2-byte chunk, not the bytes themselves
    public static byte[] s(String string)
            throws IOException {
        // getBytes() uses the platform default charset, so the chunk counts depend on the encoded
        // length.
        ByteArrayInputStream in = new ByteArrayInputStream(string.getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream(32);
        byte[] buffer = new byte[2];
        int byte_data;
        // For example "abc" is read as "ab" then "c", so the result is {2, 1}.
        while ( (byte_data = in.read(buffer)) != -1) {
            out.write(byte_data);
        }
        out.close();
        return out.toByteArray();
    }


    public static void chap(byte[] mybyte){
        String mystr = "[";
        for (int i =0 ; i<mybyte.length;i++){
            // The cast to int prints signed values in -128..127, so byte 0xFF is logged as -1.
            mystr += " " +(int) mybyte[i]+" ," ;
        }

        Log.i("mycurve" , mystr);
    }

}
