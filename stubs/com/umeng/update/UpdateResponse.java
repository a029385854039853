// Stand-in for the Umeng update SDK's UpdateResponse: handed to the listener when a newer version was found.
package com.umeng.update;

/**
 * Empty here, unlike the SDK's class, which carries the new version's details.
 */
public class UpdateResponse {
}
