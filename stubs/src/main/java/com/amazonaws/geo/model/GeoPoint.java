// Stands in for com.amazonaws.geo.model.GeoPoint (Amazon dynamodb-geo, not served): the type of
// Business.geoPoint, which the app only stores and hands back.
package com.amazonaws.geo.model;

public class GeoPoint {
}
