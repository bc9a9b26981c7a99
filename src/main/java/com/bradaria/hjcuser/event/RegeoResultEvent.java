/*
 * Holds a RegeocodeResult from the geocoder search services in a public field for receivers to
 * read.
 */
package com.bradaria.hjcuser.event;

import com.amap.api.services.geocoder.RegeocodeResult;

import java.io.Serializable;

public class RegeoResultEvent implements Serializable {
    public RegeocodeResult result;

    public RegeoResultEvent(RegeocodeResult result) {
        this.result = result;
    }

}
