package jp.co.draratro.lfx.anap.control;

import android.annotation.SuppressLint;
import android.content.Context;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.playback.combine.AlbumCombineItem;
import com.draratro.ANAP.functions.playback.edit.EditMusicInfoItem;
import com.draratro.ANAP.functions.sensme.SensMeIds;
import java.util.ArrayList;

import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.MusicInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CommonControl {
    /**
     * Indexes into this array are the sensme ids sent by getSensMeValue, so the order must not
     * change; its entries also name the tags reset by setEditSensMeRestore.
     */
    private static final String[] CONTENT_INFO_SENSME_VALUES={
            "morning",
            "daytime",
            "twilight",
            "night",
            "midnight",
            "active",
            "relax",
            "mellow",
            "upbeat",
            "emotional",
            "lounge",
            "dance",
            "extreme"
    };

    /**
     * Each builder returns the empty string if JSON construction fails, so callers cannot tell a
     * failure from an empty message except by checking for it.
     */
    private static String createMsgForSetAudioMute(final Context con , String muteStatus) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        // The model type is read on each call, so the override follows the currently selected
        // system.
        switch(CommonPreference.getInstance().getANAPSystemModelType(con, false)) {
            case 2:
                // this model type only accepts a toggle instead of an explicit mute state
                muteStatus = "toggle";
                break;
            default:
                break;
        }
        try {
            paramsObjs.put("mute", muteStatus);
            params.put(paramsObjs);
            obj.put("method", "setAudioMute");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.1");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetPlaySpeed(final int speed) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            String direction = "fwd";
            // Only -1 selects backward; 1 and every other value, including 0, scan forward.
            switch(speed) {
                case -1:
                    direction = "bwd";
                    break;
                case 1:
                    direction = "fwd";
                    break;
                default:
                    break;
            }
            paramsObjs.put("direction", direction);
            params.put(paramsObjs);
            obj.put("method", "scanPlayingContent");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetPlaySeek(final double time) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        // Adds 0.01 s to the requested position, so seeking to 30.0 sends 30.01.
        double d = time + 0.01d;
        try {
            paramsObjs.put("positionSec", d);
            params.put(paramsObjs);
            obj.put("method", "setPlayContent");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.1");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetRepeatType(final int repeat) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        String type = "off";
        // Values outside 0 to 2 fall back to "off".
        switch(repeat) {
            case 0:
                type = "off";
                break;
            case 1:
                type = "one";
                break;
            case 2:
                type = "all";
                break;
            default:
                break;
        }
        try {
            paramsObjs.put("type", type);
            params.put(paramsObjs);
            obj.put("method", "setRepeatType");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForGetRepeatType(final Context con) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            params.put(paramsObjs);
            obj.put("method", "getRepeatType");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    public static String createMsgForGetVolumeInformation() {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            params.put(paramsObjs);
            obj.put("method", "getVolumeInformation");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.1");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetShuffleType(final int shuffle) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        String type = "off";
        // Values outside 0 to 3 fall back to "off".
        switch(shuffle) {
            case 0:
                type = "off";
                break;
            case 1:
                type = "track";
                break;
            case 2:
                type = "album";
                break;
            case 3:
                type = "folder";
                break;
            default:
                break;
        }
        try {
            paramsObjs.put("type", type);
            params.put(paramsObjs);
            obj.put("method", "setShuffleType");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForGetShuffleType(final Context con , final String target) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            // The target key is left out entirely when the target is null or empty, rather than
            // sent empty.
            if(!(target == null || target.isEmpty())) {
                paramsObjs.put("target", target);
            }
            params.put(paramsObjs);
            obj.put("method", "getShuffleType");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetSoundSettings(final String target , final String value) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray settings = new JSONArray();
        JSONObject settingsObjs = new JSONObject();
        try {
            settingsObjs.put("target", target);
            settingsObjs.put("value", value);
            settings.put(settingsObjs);
            paramsObjs.put("settings", settings);
            params.put(paramsObjs);
            obj.put("method", "setSoundSettings");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.1");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForSetBufferTime(final int bufferTime) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            paramsObjs.put("bufferTimeSec", bufferTime);
            params.put(paramsObjs);
            obj.put("method", "setBufferTime");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    private static String createMsgForGetBufferTime(final Context con) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            params.put(paramsObjs);
            obj.put("method", "getBufferTime");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    /**
     * Sends an empty params array and request id 3, unlike the single empty-object params and id 1
     * used by most other builders.
     */
    public static String createMsgForGetPlayingContentInfo() {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        try {
            obj.put("method", "getPlayingContentInfo");
            obj.put("params", params);
            obj.put("id", 3);
            obj.put("version", "1.2");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }

    public static String createMsgForGetPlayingContentInfoOtherStream(final String targetContentId) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        try {
            // The target id is inserted unescaped; the service name is fixed to tunein.
            String uri = "netService:audio?type=otherStream&id=" + targetContentId + "&serviceName=tunein";
            paramsObjs.put("uri", uri);
            params.put(paramsObjs);
            obj.put("method", "getPlayingContentInfo");
            obj.put("params", params);
            obj.put("id", 3);
            obj.put("version", "1.2");
            postMsg = obj.toString();
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }


    private static String createMsgForSetFavorite(final Context con , final String id , final String playlistName , final String value , final boolean isAudio , final String serviceName) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        JSONArray editInfos;
        JSONObject targetObjs;
        editInfos = new JSONArray();
        targetObjs = new JSONObject();
        try {
            String method = "editTrackInfo";
            JSONObject favObj = new JSONObject();
            favObj.put("tagUri", "meta:favorite");
            favObj.put("value", value);
            editInfos.put(favObj);
            JSONObject playlistNameObjs = new JSONObject();
            playlistNameObjs.put("tagUri", "meta:playlistName");
            playlistNameObjs.put("value", playlistName);
            editInfos.put(playlistNameObjs);


            String contentUri;
            if (isAudio) {
                // Audio favourites are addressed by local track id and ignore serviceName.
                contentUri = String.format("audio:track?id=%s", id);
            }
            else {
                contentUri = String.format("netService:audio?serviceName=%s&id=%s", serviceName, id);
                // Only spotify_connect favourites switch to preset editing; other services keep
                // editTrackInfo. A null serviceName on this path throws NullPointerException,
                // which is not caught.
                if (serviceName.equals("spotify_connect")) {
                    method = "editPresetInfo";
                }
            }
            targetObjs.put("contentUri", contentUri);
            targetObjs.put("editInfo", editInfos);
            targets.put(targetObjs);
            paramsObjs.put("target", targets);

            paramsObjs.put("method", method);
            params.put(paramsObjs);
            obj.put("method", "editContentInfo");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch ( JSONException e ) {
            // nop
        }
        return postMsg;
    }


    public static String createMsgForResetPlaylist(final Context con) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        JSONObject targetObjs = new JSONObject();
        try {
            // Resets presets for the whole spotify_connect service rather than a single item.
            String contentUri = "netService:audio?serviceName=spotify_connect";
            targetObjs.put("contentUri", contentUri);
            targets.put(targetObjs);
            paramsObjs.put("target", targets);

            String method = "resetPresetInfo";

            paramsObjs.put("method", method);
            params.put(paramsObjs);
            obj.put("method", "editContentInfo");
            obj.put("params", params);
            obj.put("id", 1);
            obj.put("version", "1.0");
            postMsg = obj.toString();
        } catch ( JSONException e ) {
            // nop
        }
        return postMsg;
    }


    public static String createMsgForSetEditMusicInfo( final Context context , final String scope , final int audioId , final int candidateIndex , final ArrayList<MusicInfo.TrackInfo> array ) {
        String postMsg = "";
        // Looked up once from the given track id and reused for every target.
        int albumId = CommonDao.getInstance().getAlbumIdOfTrackId(audioId);
        int size = array.size();
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        // One target per item, yet every target carries the same album id, candidate index and
        // track uri, so the items' contents are never read; only the list size matters. An empty
        // list yields an empty target array.
        JSONObject[] targetObjs = new JSONObject[size];
        try{
            // The uri is the same on every pass because it depends only on audioId.
            for( int i=0 ; i<size ; i++ ) {
                targetObjs[i] = new JSONObject();
                targetObjs[i].put( "albumID" , String.valueOf( albumId ) );
                targetObjs[i].put( "candidateIndex", candidateIndex );
                String contentUri = String.format( "audio:track?id=%d", audioId) ;
                targetObjs[i].put( "contentUri" , contentUri );
                targets.put( targetObjs[i]) ;
            }
            paramsObjs.put( "target" , targets);

            paramsObjs.put( "method" , "editTrackInfo");
            paramsObjs.put( "scope" , scope);
            params.put(paramsObjs);
            obj.put( "method" , "editContentInfo");
            obj.put( "params" , params);
            obj.put( "id" , 1);
            obj.put( "version" , "1.0");
            postMsg = obj.toString();
        } catch (JSONException e ) {
            // nop
        }
        return postMsg;
    }


    public static String createMsgForAlbumCombine( final Context context , final ArrayList< AlbumCombineItem > array ) {
        String postMsg = "";
        int size = array.size();
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        JSONObject[] targetObjs = new JSONObject[size];
        int albumId = -1;
        try {
            JSONObject childAlbum;
            int j=0;
            JSONArray editInfos =new JSONArray();
            // Groups consecutive items by album: each change of album id closes the current target
            // and opens a new one, so items must arrive sorted by album for one target per album.
            // Example: albums 5,5,7 with nonzero tracks give two targets, with two and one
            // editInfo entries.
            for( int i=0 ; i<size ; i++ ) {
                // Items with track id 0 are skipped entirely; they neither open a target nor
                // change the current album.
                if(array.get( i ).getTrackId() != 0 ) {
                    // -1 marks that no album has been seen yet, so the first counted item opens
                    // targetObjs[0] without closing anything.
                    if( albumId == -1 ) {
                        targetObjs[j] = new JSONObject();
                        albumId = array.get( i ).getAlbumId();
                    } else if( albumId != array.get( i ).getAlbumId() ) {
                        // Guard against emitting a target with no tracks; in practice editInfos is
                        // non-empty here because every opened group gets at least the item that
                        // opened it.
                        if( editInfos.length() > 0 ) {
                            targetObjs[j].put( "editInfo" , editInfos );
                            targetObjs[j].put( "albumID" , String.valueOf(albumId));
                            // Album targets are addressed by albumID; contentUri is sent as an
                            // empty string.
                            targetObjs[j].put( "contentUri" , "" );
                            targets.put( targetObjs[j] );
                        }
                        albumId = array.get( i ).getAlbumId();
                        // j counts closed groups and never exceeds the number of items, so it
                        // stays within targetObjs, which is sized to the item count.
                        j++;
                        targetObjs[j] = new JSONObject();
                        editInfos =new JSONArray();
                    }
                    childAlbum = new JSONObject();
                    String tagUri = String.format( "audio:track?id=%d" , array.get( i ).getTrackId() ) ;
                    childAlbum.put( "tagUri" , tagUri );
                    childAlbum.put( "value" , "" );
                    editInfos.put( childAlbum );
                }
            }
            // Flushes the last open group, which the loop never closes itself. If every item had
            // track id 0, editInfos is empty, nothing is added and the target array is sent empty.
            if( editInfos.length() > 0 ) {
                targetObjs[j].put( "editInfo" , editInfos );
                targetObjs[j].put( "albumID" , String.valueOf(albumId ));
                targetObjs[j].put( "contentUri" , "" );
                targets.put( targetObjs[j] );
            }
            paramsObjs.put( "target" , targets);

            paramsObjs.put( "method" , "editTrackInfo");
            paramsObjs.put( "scope" , "combineAlbumInFolder");
            params.put(paramsObjs);
            obj.put( "method" , "editContentInfo");
            obj.put( "params" , params);
            obj.put( "id" , 1);
            obj.put( "version" , "1.0");
            postMsg = obj.toString();
        } catch (JSONException e ) {
            // nop
        }
        return postMsg;
    }


    public static String createMsgForSetEditMusicInfo(final Context context , final ArrayList<EditMusicInfoItem> array) {
        String postMsg = "";
        int size = array.size();
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        JSONArray editInfos;
        // Indexed by item position, so slots for unchecked, null or edit-free items stay null;
        // only filled slots are added to targets.
        JSONObject[] targetObjs = new JSONObject[size];
        try {
            for (int i = 0; i < size; i++) {
                final EditMusicInfoItem item = array.get(i);
                // Null entries and unchecked items are skipped rather than failing.
                if( item != null && item.isChecked() ) {
                    editInfos =createChildForSetEditMusicInfo( context , item );
                    if( editInfos.length() > 0 ) {
                        String contentUri = String.format("audio:track?id=%d", item.getAudioId());
                        targetObjs[i] = new JSONObject();
                        targetObjs[i].put("editInfo", editInfos);
                        targetObjs[i].put("contentUri", contentUri);
                        targets.put(targetObjs[i]);
                    }
                }
            }
            // Unlike the other builders, this returns null rather than a message when no item
            // produced edits, so callers must check for null before sending.
            if( targets.length() > 0 ) {
                paramsObjs.put("target", targets);

                paramsObjs.put("method", "editTrackInfo");
                params.put(paramsObjs);
                obj.put("method", "editContentInfo");
                obj.put("params", params);
                obj.put("id", 1);
                obj.put("version", "1.0");
                postMsg = obj.toString();
            }
            else {
                // Distinct from the empty string returned when JSON building fails.
                postMsg = null;
            }
        } catch (JSONException e) {
            // nop
        }
        return postMsg;
    }


    private static String createMsgForEditSensMe(final Context context , final int editType , final int methodType , final int id , final SensMeIds ids) {
        String postMsg = "";
        JSONObject obj = new JSONObject();
        JSONArray params = new JSONArray();
        JSONObject paramsObjs = new JSONObject();
        JSONArray targets = new JSONArray();
        JSONObject targetObj = new JSONObject();
        try {
            // Sensme channel values are attached only when adding (methodType 0) for editType 0 or
            // 1; other combinations send a target without editInfo.
            if( methodType == 0 ) {
                if( editType == 0
                        || editType == 1) {
                    setEditSensMeAdd( targetObj , ids );
                }
            }
            String contentUri = "";
            // Restore targets no single item, so contentUri stays the empty string and every
            // sensme tag is reset instead.
            if( methodType == 3 ) {
                setEditSensMeRestore( targetObj );
            }
            else {
                String audio = "track";
                // editType 2 and 3 select album and folder uris; any other value, including 0 and
                // 1, falls back to track.
                if (editType == 2) {
                    audio = "album";
                } else if (editType == 3) {
                    audio = "folder";
                }
                contentUri = String.format( "audio:" + audio + "?id=%d", id );
            }
            targetObj.put( "contentUri" , contentUri );
            targets.put( targetObj );
            paramsObjs.put( "target" , targets);
            String method = "";
            // Any methodType other than 0 to 3 leaves the inner method as an empty string.
            if( methodType == 0 ){
                method = "editTrackInfo";
            }
            else if( methodType == 1 ){
                method = "deleteSensMe";
            }
            else if( methodType == 2 ){
                method = "resetSensMe";
            }
            else if( methodType == 3 ){
                method = "editSensMe";
            }
            paramsObjs.put( "method" , method);
            params.put(paramsObjs);
            obj.put( "method" , "editContentInfo");
            obj.put( "params" , params);
            obj.put( "id" , 1);
            obj.put( "version" , "1.0");

            postMsg = obj.toString();
        } catch (JSONException e ) {
            // nop
        }
        return postMsg;
    }

    private static void setEditSensMeAdd( final JSONObject targetObj , final SensMeIds ids ) {
        try {
            JSONArray editInfos =  new JSONArray();
            JSONObject basic = new JSONObject();
            basic.put("tagUri", "meta:sensMe_basic");
            // Channels 1 to 3 map in order to basic, style1 and style2; each goes through
            // getSensMeValue, so out-of-range ids become empty strings.
            basic.put("value", getSensMeValue(ids.getChannel1()));
            editInfos.put(basic);
            JSONObject style1 = new JSONObject();
            style1.put("tagUri", "meta:sensMe_style1");
            style1.put("value", getSensMeValue(ids.getChannel2()));
            editInfos.put(style1);
            JSONObject style2 = new JSONObject();
            style2.put("tagUri", "meta:sensMe_style2");
            style2.put("value", getSensMeValue(ids.getChannel3()));
            editInfos.put(style2);

            // Writes into the caller's object, so the editInfo is in place before contentUri is
            // added.
            targetObj.put("editInfo", editInfos);
        } catch (JSONException e) {
            // nop
        }
    }

    private static void setEditSensMeRestore( final JSONObject targetObj ) {
        try {
            JSONArray editInfos =  new JSONArray();
            int length= CONTENT_INFO_SENSME_VALUES.length;
            // Emits one "reset" entry per known sensme value, 13 in all, in array order.
            for(int i=0; i<length; i++) {
                String meta = CONTENT_INFO_SENSME_VALUES[i];
                JSONObject basic = new JSONObject();
                basic.put("tagUri", "meta:" + meta);
                basic.put("value", "reset");
                editInfos.put(basic);
            }
            targetObj.put( "editInfo" , editInfos );
        } catch ( JSONException e ) {
            // nop
        }
    }

    private static String getSensMeValue( final int id) {
        String value = "";
        // The unregistered marker is checked first so it maps to "none" whatever its numeric
        // value.
        if( id == SensMeIds.UNREGISTEREDID ) {
            value = "none";
        }
        else if( id < CONTENT_INFO_SENSME_VALUES.length) {
            value = CONTENT_INFO_SENSME_VALUES[id];
        }
        return value;
    }
}
