package net.valrenex.newtslwallet.rest;

/**
 * The outcome of a request, as the response-data classes hold it.
 */
public class RequestResult {
}
