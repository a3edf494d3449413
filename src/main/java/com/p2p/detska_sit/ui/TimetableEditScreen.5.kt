package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.TimetableImportResult
import com.p2p.detska_sit.api.TimetableSchool

/**
 * Obsah karty zvončekov: pre každú hodinu riadok s časom začiatku a konca, pod nimi tlačidlo na uloženie.
 */
@Composable
private fun ColumnScope.bellsCardContent(school: TimetableSchool, onSave: (List<List<String>>) -> Unit) {
    // Each bell is normalised to exactly two entries; missing ones become "".
    val bells = remember(school.id) {
        // Keyed on school.id only, so edits survive recomposition and the list is rebuilt only
        // when another school is shown. A bell with more than two entries keeps just the first
        // two; an empty one becomes ["", ""].
        mutableStateListOf<List<String>>().apply {
            school.bells.forEach { pair ->
                add(listOf(pair.getOrElse(0) { "" }, pair.getOrElse(1) { "" }))
            }
        }
    }
    bells.forEachIndexed { i, row ->
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Numbering starts at 0, so the first bell reads "0. hod".
            Text(
                "$i. hod",
                modifier = Modifier.width(56.dp),
                color = Slate500,
                fontSize = 14.sp,
            )
            OutlinedTextField(
                value = row[0],
                onValueChange = { v -> bells[i] = listOf(v, row[1]) },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            Text("–")
            OutlinedTextField(
                value = row[1],
                onValueChange = { v -> bells[i] = listOf(row[0], v) },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
        }
    }
    // toList() hands over a copy, so later edits don't alter the saved list.
    Button(onClick = { onSave(bells.toList()) }) { Text("Uložiť zvončeky") }
}

// Editing the school id clears the previous import result.
private fun onImportSchoolIdChange(
    schoolIdDelegate: MutableState<String>,
    resultDelegate: MutableState<TimetableImportResult?>,
    it: String,
) {
    schoolIdDelegate.value = it
    resultDelegate.value = null
}

// Editing the import text clears the previous import result.
private fun onImportTextChange(
    textDelegate: MutableState<String>,
    resultDelegate: MutableState<TimetableImportResult?>,
    it: String,
) {
    textDelegate.value = it
    resultDelegate.value = null
}
