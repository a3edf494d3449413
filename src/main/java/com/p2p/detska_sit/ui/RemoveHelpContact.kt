/*
 * Deletes a school's help contact by its id, with no message or reload.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.HelpContact

suspend fun removeHelpContact(api: ApiClient, schoolId: String, contact: HelpContact) {
    api.deleteHelpContact(schoolId, contact.id)
}
