package com.privelor.go7.constant;

/**
 * Status codes 1000 to 1015, each used once here. The same numbers also appear as ProtocolConstant
 * message types, so a bare int does not show which set it belongs to.
 */
public interface CallConstant {

    // canceled call status
    int NORMAL_CANCELED = 1000;
    int ORTHER_CANCELED = 1001;

    int STATE_HANDSFREE_TRANSFER_INCOMING = 1012;
    int STATE_HANDSFREE_TRANSFER_CHILD_INCOMING = 1013;
    // Transfer incoming call needs to be processed short text coming state
    int STATE_HANDSFREE_INCOMING = 1010;
    // Transfer outgoing call waiting the other actions coming state
    int STATE_HANDSFREE_OUTGONING = 1011;
    // Transfer outgoing call dialing number waiting the other actions coming state
    int STATE_HANDSFREE_ON = 1014;
    // Transfer outgoing call receving notifications coming state
    int STATE_HANDSFREE_OFF = 1015;
    // Time Out
    int INCOMING_TIMEOUT = 1007;
    int TRANSFER_DOING = 1003;
    int TRANSFER_INCOMING_TIMEOUT = 1008;
    int TRANSFER_CHILD_INCOMING_TIMEOUT = 1009;
    int TRANSFER_SUCCESS = 1002;
    int TRANSFER_DECLINED = 1006;
    int TRANSFER_CANCELED = 1004;
    int TRANSFER_TIMEOUT = 1005;
}
