/*
 * Groups four dictionary lists, and each list is created empty so callers can add to it or loop
 * over it without a null check.
 */
package com.prinenor.trafficlaw.data.dict;

import java.util.ArrayList;
import java.util.List;

public class DictAppData {
    public List<DictReturnData> mPunishmentTypeList = new ArrayList<>();
    public List<DictReturnData> mSiteIllegalTypeList = new ArrayList<>();
    public List<DictReturnData> mEventRankList = new ArrayList<>();
    public List<DictReturnData> mUnclosedTypeList = new ArrayList<>();


}
