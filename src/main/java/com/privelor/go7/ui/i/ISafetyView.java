/*
 * Callback contract through which a presenter reports check, update and history outcomes to its
 * view.
 */
package com.privelor.go7.ui.i;

import com.privelor.go7.entity.RespHistory;

import java.util.List;

public interface ISafetyView {
    void checkSuccess(int message);

    void updateSuccess();

    void setHistory(List<RespHistory> entities);

    void checkFaild();

    void updateFaild();
}
