/*
 * Gathers the app's constants behind one name: by extending the protocol, call, tablet status and
 * time interfaces, every field of those four is reachable as FamCallConstant.X, and the nested
 * interfaces group request codes, action strings, keys, stored keys, values and a host class name.
 * Numbers are reused across groups, so a value means something only together with the field it
 * came from. For example, 1000 is both the inherited NORMAL_CANCELED and
 * RequestCode.REQUEST_CODE_CAMERA.
 */
package com.privelor.go7.constant;

public interface FamCallConstant extends ProtocolConstant, CallConstant, TabletStatus, TimeConstant {

    /**
     * Four consecutive codes, 1000 to 1003, each different from the others within this group.
     */
    interface RequestCode {
        int REQUEST_CODE_CAMERA = 1000;
        int REQUEST_CODE_SCAN = 1001;
        int REQUEST_CODE_INTERNAL_CALL = 1002;
        int REQUEST_CODE_HOME_KEY = 1003;
    }

    /**
     * Several values differ from their field names; for example, EVENT_SINGLE_RELOG_WHEN_CHECK
     * holds "SINGLELOGIN_WHEN_CHECK". Any match is on the string value, not the name.
     */
    interface Action {
        String EVENT_AROUTER_TO_HOME = "EVENT_AROUTER_TO_HOME";
        String EVENT_AROUTER_TO_SIGN = "EVENT_AROUTER_TO_SIGN";
        String EVENT_SINGLE_RELOG_WHEN_CHECK = "SINGLELOGIN_WHEN_CHECK";
        String TOKEN_RECEIVER = "tokenReceiver";
        String EVENT_SINGLE_RELOG_IN_WITHOUTDIALOG = "LOGIN_WITHOUT_DIALOG";
        String BACKFORGROUND_STOREDATA = "STORE_DATA";
        String FOREGROUND_RESTOREDATA = "RESTORE_DATA";
    }

    /**
     * Lower-case string keys, each distinct within this group.
     */
    interface Key {
        String CALL_OUTGOING_NUMBER = "outgoing_number";
        String CALL_OUTGOING_TYPE = "outgoing_type";
        String GOOGLE_TOKEN = "google_token";
        String HIDE_NOTIFICATION = "hide_notification";
        String CALL_INCOMING_NAME = "incoming_name";
        String CALL_INCOMING_ISRING = "incoming_isring";
        String CALL_INCOMING_NUMBER = "incoming_number";
        String DEVICE_IS_SKIP = "is_skip";
        String LOCAL_AREA_NET_REPLY = "check_local_area_reply";
        String LOCAL_AREA_NET_QUERY = "local_area_net_query";
        String TRANSFER_INCOMING_NAME = "transfer_incoming_name";
        String TRANSFER_INCOMING_NUMBER = "transfer_incoming_number";
        String TRANSFER_INCOMING_PROID = "transfer_incoming_proID";
        String TRANSFER_INCOMING_IMUSER = "transfer_incoming_imuser";
        String TRANSFER_INCOMING_TYPE = "transfer_incoming_type";
        String INTERNAL_CALL_ENTITY = "internal_call_entity";
        String HOME_TAB = "home_tab";
    }

    /**
     * Values mix lower-case and upper-case spellings, and the exact string is what a lookup sees.
     */
    interface SPKey {
        String PAD_IM_USER = "pad_im_user";
        String PAD_MAC = "pad_mac";
        String PAD_AVAILABLE = "pad_available";
        String BACKGROUND_STATE = "bg_state";
        String CALL_STATUS = "call_stauts";
        String LAST_PHONE_NUMBER = "last_phone_number";
        String USER_RING_TONES_URI = "USER_RING_TONES_URI";
        String USER_RING_INTERNETCALL_URL = "USER_RING_INTERNETCALL_URL";
        String HANDSFREE_SWITCH = "handsfree_switch";
        String BIND_PRO_STATUS = "bind_pro_status";
        String RING_OPEN_STATE = "RING_OPEN_STATE";
        String PAD_NAME = "pad_name";
        String PAD_MODEL = "pad_model";
        String HOME_RECORD = "home_record";
    }

    /**
     * Codes repeat inside this group: 1001 is both OUTGOING_CALLING and TRANSFER_INCOMING_CHILD,
     * and 1005 is both DEVICE_DISCONTACT and MISSED_TRANSFER_INCOMING.
     */
    interface Value {
        int OUTGOING_CALLING = 1001;
        int OUTGOING_WAITING = 1002;
        int OUTGOING_TRANSTER = 1004;

        String FAMCALL_HIDE_NOTIFICATION = "hide";

        int TRANSFER_INCOMING_CHILD = 1001;
        int TRANSFER_INCOMING_OTHER = 1002;
        int MISSED_INCOMING_CALLING = 1003;

        String HANDSFREE_PAUSE = "P";
        /**
         * A length of 16, not a status code like its neighbours.
         */
        int DIALPAD_NUMBER_LENGTH = 16;

        int DEVICE_DISCONTACT = 1005;
        int DEVICE_CONTACTED = 1006;

        int MISSED_TRANSFER_INCOMING = 1005;

        String MISS_CALL_HIND_MESG = "HIND_MESG";

    }

    /**
     * A fully qualified class name kept as a plain string, so moving or renaming that class does
     * not update this value.
     */
    interface Host {
        String HOST_CHECK_NET = "com.privelor.go7.receiver.CheckNetService";
    }
}
