/*
 * Sends the form's seven field values to the API to create a user, then resets the form.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient

internal suspend fun createUserAction(
    api: ApiClient,
    usernameState: MutableState<String>,
    firstNameState: MutableState<String>,
    lastNameState: MutableState<String>,
    emailState: MutableState<String>,
    roleState: MutableState<String>,
    passwordState: MutableState<String>,
    schoolIdState: MutableState<String>
) {
    // Values are read once, before the suspending call, so that exact snapshot is sent.
    val username = usernameState.value
    val firstName = firstNameState.value
    val lastName = lastNameState.value
    val email = emailState.value
    val role = roleState.value
    val password = passwordState.value
    val schoolId = schoolIdState.value
    api.createUser(username, firstName, lastName, email, role, password, schoolId)
    // Role and school keep their selection; the other fields are cleared.
    usernameState.value = ""
    firstNameState.value = ""
    lastNameState.value = ""
    emailState.value = ""
    passwordState.value = ""
}
