// Stands in for AMap's GeocodeResult: only named in OnGeocodeSearchListener (the app never geocodes by name).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
