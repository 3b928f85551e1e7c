/*
 * Stores app objects in a local Realm database as JSON strings, each tagged with a type string in
 * a VehicloRealmModel record. The constructor opens the default Realm, and the create methods
 * serialise objects with Jackson in asynchronous transactions. fetch returns live results for one
 * type. The delete methods remove records of a type inside synchronous transactions on the
 * caller's thread.
 */
package com.tallevel.vehiclo.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.brivofen.vehiclo.db.model.Business;
import com.brivofen.vehiclo.db.model.VehicleMake;
import com.tallevel.vehiclo.VehicloApplication;
import com.tallevel.vehiclo.models.VehicloRealmModel;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Collection;
import java.util.List;

public class RealmConnector {
    RealmConfiguration realmConfig = null;
    Realm realm = null;
    private VehicloApplication mVehicloApplication = null;

    /**
     * Realm instances belong to the thread that opened them, so the synchronous methods here must
     * run on the thread that called this constructor.
     */
    public RealmConnector(VehicloApplication vehicloApplication){
        try {
            mVehicloApplication = vehicloApplication;
            Realm.init(mVehicloApplication);
            realmConfig = new RealmConfiguration.Builder().build();
            realm = Realm.getInstance(realmConfig);
        }
        catch (RealmMigrationNeededException e){
            // When the stored schema no longer matches the models, the whole database file is
            // deleted and reopened empty, so all cached records are lost. A failure to reopen is
            // rethrown.
            try {
                Realm.deleteRealm(realmConfig);
                //Realm file has been deleted.
                realm = Realm.getInstance(realmConfig);
            } catch (Exception ex){
                throw ex;
            }
        }
    }

    /**
     * Decodes each stored record of the type into a Business with Gson and deletes those whose
     * object id equals the given one, ignoring case. The records were written as JSON by Jackson
     * in createObject.
     */
    public void deleteObject(String type, Business b){
        realm.beginTransaction();
        ObjectMapper mapper = new ObjectMapper();
            RealmResults<VehicloRealmModel> results = realm.where(VehicloRealmModel.class).equalTo("type",
                    type).findAll();
        if(results != null && results.size() > 0){
            for(VehicloRealmModel result : results){
                Gson gson = new Gson();
                Business business = gson.fromJson(result.getObjectString(), Business.class);
                if(business.getObjectID().equalsIgnoreCase(b.getObjectID())){
                    result.deleteFromRealm();
                }
            }
        }

        realm.commitTransaction();
    }

    public void createObject(final String typeOfObject, final Object objectToAdd) throws Exception{

        // The write runs on a Realm background thread and this method returns before it finishes,
        // so a fetch straight after may not yet see the new record.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                final ObjectMapper mapper = new ObjectMapper();
                try{
                    VehicloRealmModel realmDbObject = new VehicloRealmModel();
                    realmDbObject.setObjectString(mapper.writeValueAsString(objectToAdd));
                    realmDbObject.setType(typeOfObject);
                    realm.copyToRealm(realmDbObject);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    public RealmResults<VehicloRealmModel> fetch(final String type){
        // Refreshing pulls in writes committed by other threads, such as the asynchronous creates,
        // before the query runs.
        realm.refresh();
        // The results are live and stay bound to this thread's Realm.
        return realm.where(VehicloRealmModel.class).equalTo("type", type)
                .findAll();
    }

    public void deleteAllObjects(final String type){
        realm.beginTransaction();
        RealmResults<VehicloRealmModel> results = realm.where(VehicloRealmModel.class).equalTo("type",
                type).findAll();
        if(results != null && results.size() > 0){
            for(VehicloRealmModel result : results){
                result.deleteFromRealm();
            }
        }
        realm.commitTransaction();
        realm.refresh();
    }

    /**
     * Each business gets its own asynchronous transaction, so one failing object does not stop the
     * rest.
     */
    public void createAllObjects(String typeOfObject, List<Business> businesses){
        for( Business business: businesses){
            try {
                createObject(typeOfObject,business);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void createAllVehicleMakeObjects(String typeOfObject, Collection<VehicleMake> vehicleMakes){
        for(VehicleMake vhm : vehicleMakes){
            try {
                createObject(typeOfObject, vhm);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Each value is serialised as a JSON string, so the value abc is stored with its surrounding
     * quotes.
     */
    public void createStringList(String typeOfObject, List<String> values){
        for(String value : values){
            try {
                createObject(typeOfObject, value);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
