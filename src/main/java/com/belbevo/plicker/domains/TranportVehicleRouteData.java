/*
 * Holds a vehicle list and a route list from one response, both filled by Gson with the same entry
 * type, so every entry has id, vehicleName and routeNumber fields and any key absent from the JSON
 * leaves that field null.
 */
package com.belbevo.plicker.domains;

import java.util.ArrayList;

/**
 * The vehicles and routes of a transport in-charge (Gson).
 */
public class TranportVehicleRouteData {

    private ArrayList<RouteDetailData> vehicleList;
    private ArrayList<RouteDetailData> routeList;

    public ArrayList<RouteDetailData> getVehicleList() {
        return vehicleList;
    }

    public ArrayList<RouteDetailData> getRouteList() {
        return routeList;
    }

    public static class RouteDetailData {

        private String id;
        private String vehicleName;
        private String routeNumber;

        public String getId() {
            return id;
        }

        public String getVehicleName() {
            return vehicleName;
        }

        public String getRouteNumber() {
            return routeNumber;
        }
    }
}
