/*
 * Converts between chat messages and the BasicXMPP JSON form using fastjson. parseXMPP maps a JSON
 * string onto BasicXMPP and returns null for a null or empty string. buildMessageJson copies a
 * ChatMsg's content type and time into BasicXMPP. It puts the payload fields and the given
 * location into one ExtraXMPP, then serializes the whole object.
 */
package com.garbetix.app.xmpp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.model.Audio;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Location;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.xmpp.model.BasicXMPP;
import com.garbetix.app.xmpp.model.ExtraXMPP;

public class MessageProtocol {

    public static BasicXMPP parseXMPP(String json) {
        BasicXMPP basicXMPP = null;
        if (!TextUtils.isEmpty(json)) {
            // Malformed JSON makes fastjson throw here, and this method does not catch it.
            basicXMPP = JSON.parseObject(json, BasicXMPP.class);
        }
        return basicXMPP;
    }

    public static String buildMessageJson(ChatMsg chatMsg, Location location) {
        String json = null;
        if (chatMsg != null) {
            try {
                int type = chatMsg.getContentType();
                BasicXMPP basicXMPP = new BasicXMPP();
                basicXMPP.setType(type);
                ExtraXMPP extraXMPP = new ExtraXMPP();
                // An Audio object is attached for every message type, holding whatever URL and
                // length the ChatMsg carries.
                Audio audio = new Audio();
                audio.setAudio(chatMsg.getAudioUrl());
                audio.setAudioLength(chatMsg.getAudioLength());
                extraXMPP.setAudio(audio);
                extraXMPP.setPhoto(chatMsg.getPhoto());
                extraXMPP.setUser(chatMsg.getCard());
                extraXMPP.setLocation(chatMsg.getLocation());
                extraXMPP.setRoute(chatMsg.getRoute());
                extraXMPP.setTravelNote(chatMsg.getTravelNote());
                extraXMPP.setMsg(chatMsg.getContent());
                // latlng comes from the location argument, separate from the ChatMsg's own
                // location set above.
                extraXMPP.setLatlng(location);
                extraXMPP.setWeb(chatMsg.getWebContent());
                extraXMPP.setParty(chatMsg.getParty());
                basicXMPP.setExtra(extraXMPP);
                basicXMPP.setTime(chatMsg.getTime());
                json = JSON.toJSONString(basicXMPP);
            } catch (Exception e) {
                // Any failure while building or serializing is logged, and the method returns
                // null, just as it does for a null chatMsg.
                LogUtil.logException(e);
            }
        }
        return json;
    }

}
