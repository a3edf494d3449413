package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableSchool

/**
 * Uloží zvonkové hodiny pro školu.
 */
internal suspend fun saveBellsForSchool(
    api: ApiClient, school: TimetableSchool, bells: List<List<String>>,
) { api.saveBells(school.id, bells) }
