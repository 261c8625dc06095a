/*
 * Attachment entry for an outgoing enforcement record, carrying only the attachment URL string.
 */
package com.prinenor.trafficlaw.data.enforce;

public class EnforcePostEnfatt {
    public String attachmentUrl;
}
