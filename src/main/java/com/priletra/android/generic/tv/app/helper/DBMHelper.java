/*
 * Converts records from the server data layer (QChannel, QCategory, QProgram, QVODCat, QVOD) into
 * the app's model objects, and applies the interface language chosen in server-side settings.
 * Every method is static and builds a fresh model object per call; only the language methods read
 * shared state, QData.systemSettings and QData.loggedProfile. Cover and logo images arrive as raw
 * bytes and are decoded into Bitmaps here. The global language path stores the chosen locale under
 * APP_LANGUAGE, which Helper reads back.
 */
package com.priletra.android.generic.tv.app.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;

import com.priletra.android.generic.tv.app.R;
import com.priletra.android.generic.tv.app.networking.dbmanager.QData;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QBitmap;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QCategory;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QChannel;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QContent;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QParams;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QProgram;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QServer;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QVOD;
import com.priletra.android.generic.tv.app.networking.dbmanager.data.QVODCat;
import com.priletra.android.generic.tv.app.networking.http.ChannelsServerParam;
import com.priletra.android.tools.Language;
import com.priletra.android.tools.Time;
import com.priletra.android.tools.Util;
import com.priletra.android.tools.base.Category;
import com.priletra.android.tools.base.Channel;
import com.priletra.android.tools.base.Epg;
import com.priletra.android.tools.base.vod.VodCategory;
import com.priletra.android.tools.base.vod.VodContent;
import com.priletra.android.tools.base.vod.VodContentQuality;
import com.priletra.android.tools.config.AppConfig;

import java.util.Arrays;
import java.util.List;

public class DBMHelper {

    /**
     * qChannel and its categoryIDs array must be non-null, since both are dereferenced without
     * checks.
     */
    public static Channel convertQChannelToChannel(QChannel qChannel) {
        Channel ch = new Channel();
        ch.setName(qChannel.sName);
        ch.setId(qChannel.nID);
        ch.setLid(qChannel.nLID);
        Channel.FCC fcc = ch.getFcc();
        // nAddr is passed through QServer.numToIp before being stored as the stream IP in the
        // channel's FCC settings.
        fcc.setStreamIp(QServer.numToIp(qChannel.nAddr));
        fcc.setStreamPort(qChannel.nPort);
        ch.setFlag(qChannel.nFlags);
        ch.setPixUrl(qChannel.sPIXBaseURL);
        ch.setEPGCoverBaseURLs(qChannel.aEPGCoverBaseURLs);

        // sContentID is a string; when it is null or not a whole number the parse throws, the
        // exception is ignored, and the stream id is simply not set.
        try{
            ch.setStreamId(Integer.parseInt(qChannel.sContentID));
        }catch (Exception ignored){}

        // Flag bits: value 4 marks the channel for sale and value 1 marks it visible, so nFlags 5
        // gives a visible channel for sale and nFlags 4 a hidden one for sale.
        boolean forSale = (qChannel.nFlags & 4) != 0;
        ch.setForSale(forSale);

        boolean visible = (qChannel.nFlags & 1) != 0;
        if(visible) {
            ch.setVisible(true);
        } else {
            ch.setVisible(false);
        }

        List<String> logoUrls = qChannel.aLogoURLs;
        // A logo URL takes priority over embedded bytes: only the first URL is used, and the cover
        // bitmap is decoded only when the list is null or empty.
        if(logoUrls!=null && logoUrls.size()>0) {
            String url = logoUrls.get(0);
            ch.setLogoUrl(url);
        } else {
            QBitmap cover = qChannel.cover;
            if (cover != null) {
                if(cover.data!=null && cover.data.length>0) {
                    // decodeByteArray returns null for bytes it cannot decode, in which case null
                    // is passed to setLogo.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(cover.data, 0, cover.data.length);
                    ch.setLogo(bitmap);

                }
            }
        }

        List<Integer> catIds = ch.getCategoryIds();
        for (int c = 0; c<qChannel.categoryIDs.length; c++) {
            catIds.add(qChannel.categoryIDs[c]);
        }

        // The default aspect is applied first and setAspect runs after it, on the fully filled
        // channel including its category ids.
        ChannelsServerParam.setDefaultAspect(ch);
        ChannelsServerParam.setAspect(ch);
        return ch;
    }

    public static Category convertQCategoryToCategory(QCategory qCat) {
        Category cat = new Category();
        cat.setName(qCat.sName);
        cat.setId(qCat.nID);
        // Bit value 1 of nFlags marks the category as PIN protected; sExtraData is passed along
        // with that flag unchanged.
        boolean pin = (qCat.nFlags & 1) != 0;
        cat.setPinProtected(pin, qCat.sExtraData);
        return cat;
    }

    //    ***** EPG *******

    public static Epg convertQProgramToEpg(QProgram q, Channel channel, Activity a) {
        Epg epg = new Epg();
        epg.setId(q.nID);
        epg.setName(q.sName);
        epg.setLogoUrl(q.sCoverURL);
        // The start is moved back by AppConfig.getTimeShiftEPG(), and the end and the HH:mm texts
        // are all derived from this shifted value.
        long originStartTime = Time.convertPriletraToOrigin(q.begTime) - AppConfig.getTimeShiftEPG();
        epg.setStartTime(originStartTime);
        // q.length is in minutes, and the long literal keeps the product in long arithmetic, so a
        // 90-minute program ends 5,400,000 ms after the shifted start.
        long end = originStartTime + q.length * 60_000l;
        epg.setEnd(end);
        epg.setEndTimeStr(Time.getTimeHHmm(end));
        epg.setChannelId(q.nChannelID);
        epg.setChannel(channel);
        String startTimeStr = Time.getTimeHHmm(originStartTime);
        epg.setStartTimeStr(startTimeStr);
        String description = q.sDesc;
        epg.setDescription(description);
        DBMHelper.parseExtendedDescription(epg, a);
        return epg;
    }

    private static void parseExtendedDescription(Epg epg, Activity a) {
    }

    /**
     * Builds "prefix description" into one of three extended-data slots: fieldNum 0, 1 and 2 pick
     * slots 1, 2 and 3, values above 2 return at once, and negative values build the text but
     * store nothing.
     */
    private static void createSpannable(Epg epg, int fieldNum, String prefix, String description) {
        if(fieldNum>2)
            return ;

        try{
            // throws for a null prefix, which is logged below
            prefix.length();

            String prefixColon = prefix + " ";
            // For prefix "Genre" and description "Drama" the text is "Genre Drama"; a null
            // description is appended as the word null.
            String prefColInclDesc =  prefixColon + description;

            SpannableString ss = new SpannableString(prefColInclDesc);

            switch (fieldNum) {
                case 0:
                    epg.setExtendedData1(ss);
                    break;
                case 1:
                    epg.setExtendedData2(ss);
                    break;
                case 2:
                    epg.setExtendedData3(ss);
                    break;
            }

        }catch (Exception e){
            Util.log(e.toString());
        }

    }

    //    **** VOD *****

    public static VodCategory convertQVODCatToVodCategory(QVODCat qVodCat) {
        // A null record yields null rather than an empty category, so callers must check the
        // result.
        if(qVodCat == null)
            return null;
        VodCategory category = new VodCategory();
        category.setId(qVodCat.nID);
        category.setName(qVodCat.sName);
        category.setItemId(qVodCat.nVodID);
        category.setCategory(qVodCat.nType);
        category.setDescription(qVodCat.sDesc);
        category.setParentId(qVodCat.nParentID);
        category.setExpandable(qVodCat.nFlags);

        QBitmap cover = qVodCat.cover;
        if (cover != null) {
            byte[] data = cover.data;
            if(data!=null && data.length>0) {
                // A failed decode is ignored and the category is returned without a poster.
                try{
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    category.setPoster(bitmap);
                }catch (Exception e){ }
            }
        }
        return category;
    }

    public static VodContent convertQVodToVodContent(QVOD qvod) {
        if(qvod== null)
            return null;
        VodContent vodCon = new VodContent();
        vodCon.setId(qvod.nID);
        String name = qvod.sName;
        vodCon.setName(name);

        String description = qvod.sDesc;
        vodCon.setDescription(description);

        vodCon.setCountry(qvod.sCountry);
        vodCon.setGenre(qvod.sGenre);
        vodCon.setCast(qvod.sCast);
        vodCon.setDuration(qvod.nLength);
        vodCon.setYear(qvod.year);

        // Each content becomes a quality, its video format being the quality type (1 SD, 2 HD)
        if (qvod.contents != null) {
            for (QContent c : qvod.contents) {
                VodContentQuality quality = new VodContentQuality();
                quality.setId(c.nID);
                quality.setType(c.nVideoFormat);
                quality.setName(c.sName);
                // sLang is split on commas without trimming, so "eng,rus" gives [eng, rus] while
                // "eng, rus" keeps a leading space on the second entry; a null sLang throws and
                // aborts the whole conversion.
                quality.setLanguageList(Arrays.asList(c.sLang.split(",")));
                quality.setDuration(c.nLength);
                vodCon.getQualities().add(quality);
            }
        }

        QBitmap cover = qvod.cover;
        if (cover != null) {
            byte[] data = cover.data;
            if(data!=null && data.length>0) {
                try{
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    vodCon.setCover(bitmap);
                }catch (Exception e){}
            }
        }

        // The icon is decoded independently of the cover, so one failing leaves the other in
        // place.
        QBitmap icon = qvod.icon;
        if (icon != null) {
            byte[] data = icon.data;
            if(data!=null && data.length>0) {
                try{
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    vodCon.setIcon(bitmap);
                }catch (Exception e){}

            }
        }

        return vodCon;
    }

// ==============================  Set Language  =============================

    public static void initLang(Activity a, boolean global) {
        if(a==null)
            return;

        // The global path uses system settings and stores the result under APP_LANGUAGE, where
        // Helper.initLanguage and getAppLang read it back; the profile path applies the profile's
        // language and stores nothing.
        if(global) {
            String locale = initLang(a, QData.systemSettings);
            if(locale!=null) {
                Util.add(a, "APP_LANGUAGE", locale);
            }
        } else {
            if(QData.loggedProfile!=null)
                initLang(a, QData.loggedProfile.params);
        }

    }

    private static String initLang(Activity a, QParams params) {
        if(params ==null)
            return null;

        // Only lang 1 keeps the language from R.string.defaultLanguage; any other value, for
        // example 0 or 2, switches to English.
        int param = params.getInt("lang");
        String language = Util.getStrFromRes(a, R.string.defaultLanguage);
        if (param != 1) {
            language = Language.English.toString();
        }

        // The chosen language is applied before it is returned, so a null return means params were
        // null and nothing was applied.
        Util.initLang(a, language);
        return language;
    }
}
