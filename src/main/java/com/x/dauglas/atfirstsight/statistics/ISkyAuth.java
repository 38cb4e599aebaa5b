package com.x.dauglas.atfirstsight.statistics;

/**
 * Request signing of the statistics server.
 */
public interface ISkyAuth {

    /**
     * How a signed request is sent: POST repeats the query's parameters as a form body.
     */
    enum SkyAuthMethod { SKY_AUTH_METHOD_POST }
}
