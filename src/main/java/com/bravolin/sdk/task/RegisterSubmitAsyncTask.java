/*
 * Registers a new account over HTTP. doInBackground copies the form into AIMManager's local user
 * and submits a UserRegisterDTO. onPostExecute maps the server reply to one of three events:
 * success, existing account, or failure.
 */
package com.bravolin.sdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.bean.UserRegister;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.rainbowchat.network.HttpRestHelper;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.x52im.rainbowchat.http.logic.dto.UserRegisterDTO;

public class RegisterSubmitAsyncTask extends AsyncTask<UserRegister, Integer, DataFromServer> {

    @Override
    protected DataFromServer doInBackground(UserRegister... registers) {
        if (registers != null && registers.length >= 1) {
            UserRegister register = registers[0];

            // The local user is updated before the server answers, so these fields hold the
            // submitted values even when registration fails; the password goes into the token
            // field.
            AIMManager.getInstance().getLocalUserInfo().setUser_mail(register.getUser_account());
            AIMManager.getInstance().getLocalUserInfo().setNickname(register.getNickname());
            AIMManager.getInstance().getLocalUserInfo().setToken(register.getUser_psw());
            AIMManager.getInstance().getLocalUserInfo().setUser_sex(register.getUser_sex());

            return HttpRestHelper.submitRegisterToServer(getFormData(register));
        }
        // With no argument the task yields null, which onPostExecute reports as a failure.
        return null;
    }

    @Override
    protected void onPostExecute(DataFromServer dataFromServer) {
        if (dataFromServer != null) {
            Log.i("hou", String.valueOf(dataFromServer.getReturnValue()));
            Object returnValue = dataFromServer.getReturnValue();
            if (returnValue instanceof String) {
                // The parsed uid decides the outcome: empty means failure, "0" means the account
                // already exists, and any other value is stored as the local uid.
                String newUid = HttpRestHelper.parseRegisterFromServer((String) returnValue);
                if (!CommonUtils.isStringEmpty(newUid)) {
                    if (newUid.equals("0")) {
                        AIMEventHelper.sendRegisterExitsAccount();
                    } else {
                        AIMManager.getInstance().getLocalUserInfo().setUser_uid(newUid);
                        AIMEventHelper.sendRegisterIMSuccess();
                    }
                } else {
                    AIMEventHelper.sendRegisterFailEvent();
                }

            } else {
                AIMEventHelper.sendRegisterFailEvent();
            }
        } else {
            AIMEventHelper.sendRegisterFailEvent();
        }


    }

    private UserRegisterDTO getFormData(UserRegister registerModel) {
        UserRegisterDTO userRegisterDTO = new UserRegisterDTO();
        String nickname = registerModel.getNickname();
        String nicknameStr = String.valueOf(nickname);

        userRegisterDTO.setNickname(nicknameStr);
        // The account is lowercased for the server, while the local user keeps the case as typed.
        userRegisterDTO.setUser_mail(String.valueOf(registerModel.getUser_account().toLowerCase()));
        userRegisterDTO.setUser_psw(String.valueOf(registerModel.getUser_psw()));
        userRegisterDTO.setUser_sex(registerModel.getUser_sex());
        return userRegisterDTO;
    }
}
