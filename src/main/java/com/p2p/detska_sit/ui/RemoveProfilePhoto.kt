/*
 * Removes the profile photo through the API client, returning the resulting Profile.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile

suspend fun removeProfilePhoto(api: ApiClient): Profile = api.removePhoto()
