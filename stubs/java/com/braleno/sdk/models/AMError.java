// Stand-in for the ad-mediation SDK's error codes (AMError): the stand-in only ever answers no fill.
package com.braleno.sdk.models;

public enum AMError {
    NO_FILL
}
