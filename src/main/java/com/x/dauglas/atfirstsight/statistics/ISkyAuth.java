package com.x.dauglas.atfirstsight.statistics;

/**
 * Request signing of the statistics server.
 */
public interface ISkyAuth {

    /**
     * How a signed request is sent: POST repeats the parameters as a form body, GET only carries
     * them in the query.
     */
    enum SkyAuthMethod { SKY_AUTH_METHOD_GET, SKY_AUTH_METHOD_POST }
}
