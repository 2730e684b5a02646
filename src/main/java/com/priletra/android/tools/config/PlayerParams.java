/*
 * Reads the player type from the nested "playerParams" object of the config root. Any missing,
 * null or unreadable value leaves it at 0, and the constructor logs instead of throwing.
 */
package com.priletra.android.tools.config;

import com.priletra.android.tools.Util;

import org.json.JSONObject;

/**
 * Parses and stores data related to player
 */

public class PlayerParams {

    private int playerType;

    public PlayerParams(JSONObject root) {

        // With a null root the constructor returns at once and playerType stays 0.
        if(root==null){
            return;
        }

        try {
            if(root.has(KEY.playerParams)){
                JSONObject params = root.getJSONObject(KEY.playerParams);
                if(params.has(KEY.playerType)){
                    try {
                        // If getInt fails, the value is read again with getString and
                        // Integer.parseInt. If that fails too, playerType stays 0.
                        playerType = params.getInt(KEY.playerType);
                    } catch (Exception e){
                        Util.log("there was some error in PlayerParams while parsing " + KEY.playerType + " as int from json: " + e.toString());
                        try{
                            playerType = Integer.parseInt(params.getString(KEY.playerType));
                        } catch (Exception stringParseError){
                            Util.log("Tried to pars " + KEY.playerType + " as string, but steel error: " + e.toString());
                        }
                    }
                } else {
                    Util.log("cfg does not have " + KEY.playerType + " field so by default is 0 which means video-master for now");
                }
            } else {
                Util.log("cfg does not have " + KEY.playerParams + " field so by default player will be video-master for now");
            }
        } catch (Exception e){
            Util.log("some problem in PlayerParams constructor: " + e.toString());
        }
    }

    public int getPlayerType() {
        return playerType;
    }

    public interface KEY{
        String playerParams = "playerParams";
        String playerType = "playerType";
    }

}
