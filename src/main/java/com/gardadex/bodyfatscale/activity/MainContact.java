package com.gardadex.bodyfatscale.activity;

import com.gardadex.bodyfatscale.entity.BodyFatData;

import com.gardadex.bodyfatscale.database.bean.History;

/**
 * Gathers the main screen's model, presenter and view contracts. The model saves a body-fat
 * measurement for a sub id and sync type and reads back a user's latest History. The presenter
 * handles device auto-connect, logout, update checks and permissions. The view shows weight,
 * measurements and the auto-connect prompt.
 */
public class MainContact {
    interface Model {
         void saveMeasureData(BodyFatData data, String s_sub_id, String sync_type);

        History getLastMeasureData(String userId);


    }
    interface Presenter{
        void autoConnectDevice();

        void logout();

        void checkUpdate();

        void requestPermission();
    }

    interface View{
        void updateWeightView(int weight);
        void updateMeasureData(Object data);

        void hideAutoConnectView();

        void showAutoConnectView(String bodyFatSizeLeave);
    }

}
