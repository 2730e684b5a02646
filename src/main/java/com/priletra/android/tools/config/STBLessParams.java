/*
 * Reads the URLs from the nested "STBLessParams" object of the config root. The authorisation URL
 * is required: without it the constructor returns before reading the VOD or image URL, so all
 * three stay null. Each failure, including a null root, is caught and logged, so construction
 * never throws.
 */
package com.priletra.android.tools.config;

import com.priletra.android.tools.Util;

import org.json.JSONObject;

public class STBLessParams {

    private String authorisationUrl, vodUrl, natGeoImgUrl;


    public STBLessParams(JSONObject root){

        try{
            if(!root.has(KEY.STBLessParams)){
                Util.log("Cfg does not have " + KEY.STBLessParams + " field, so this is not stbless");
                return;
            }

            // A failure after this point leaves any URLs already read in place and the rest null.
            JSONObject jsonObject = root.getJSONObject(KEY.STBLessParams);

            // authorisationUrl is checked first because the VOD and image URLs are skipped when it
            // is absent.
            if(!jsonObject.has(KEY.authorisationUrl)){
                Util.log("There is no " + KEY.authorisationUrl + " for stbless and cant work!");
                return;
            }
            this.authorisationUrl = jsonObject.getString(KEY.authorisationUrl);


            if(jsonObject.has(KEY.vodUrl)){
                this.vodUrl = jsonObject.getString(KEY.vodUrl);
            } else{
                Util.log("There is no " + KEY.vodUrl + " for stbless!");
            }

            if(jsonObject.has(KEY.natGeoImgUrl)){
                this.natGeoImgUrl = jsonObject.getString(KEY.natGeoImgUrl);
            } else{
                Util.log("There is no natGeoImgUrl for stbless!");
            }


        } catch (Exception e){
            Util.log("There was some problems, while trying to parse STBLess params: " + e.toString());
        }
    }



    public String getAuthorisationUrl() {
        return authorisationUrl;
    }

    public String getVodUrl() {
        return vodUrl;
    }

    public String getNatGeoImgUrl() {
        return natGeoImgUrl;
    }

    public interface KEY{
        String authorisationUrl = "authorisationUrl";
        String vodUrl = "vodUrl";
        String STBLessParams = "STBLessParams";
        /**
         * The JSON key is spelled "natgeoImgUrl" with a lowercase g, unlike the constant's name.
         */
        String natGeoImgUrl = "natgeoImgUrl";
    }


}
