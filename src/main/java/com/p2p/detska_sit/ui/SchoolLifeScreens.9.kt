package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.AnnouncementsData
import com.p2p.detska_sit.api.CalendarData
import com.p2p.detska_sit.api.LinkPreview
import com.p2p.detska_sit.api.ScreenTime
import com.p2p.detska_sit.api.WallGroup
import com.p2p.detska_sit.api.WallPost
import com.p2p.detska_sit.platform.PickedImage

// Small getter and setter functions that read and write the state holders used by the wall,
// calendar, announcements and child-control screens.

private fun wallScreenGroups(groups: MutableState<List<WallGroup>>): List<WallGroup> = groups.value
/**
 * Each setter writes the holder's value directly, so any composable that read that holder during
 * composition is scheduled to recompose with the new value. Reading through a getter inside a
 * composition records that dependency in the same way.
 */
private fun setWallScreenGroups(groups: MutableState<List<WallGroup>>, v: List<WallGroup>) { groups.value = v }
private fun wallScreenGroupId(groupId: MutableState<String>): String = groupId.value
private fun setWallScreenGroupId(groupId: MutableState<String>, v: String) { groupId.value = v }
private fun wallScreenPosts(posts: MutableState<List<WallPost>>): List<WallPost> = posts.value
private fun setWallScreenPosts(posts: MutableState<List<WallPost>>, v: List<WallPost>) { posts.value = v }
private fun wallScreenMore(more: MutableState<Boolean>): Boolean = more.value
private fun setWallScreenMore(more: MutableState<Boolean>, v: Boolean) { more.value = v }
private fun wallScreenText(text: MutableState<String>): String = text.value
private fun setWallScreenText(text: MutableState<String>, v: String) { text.value = v }
private fun wallScreenMessage(message: MutableState<UiMessage>): UiMessage = message.value
private fun setWallScreenMessage(message: MutableState<UiMessage>, v: UiMessage) { message.value = v }
private fun wallScreenReload(reload: MutableState<Int>): Int = reload.value
/**
 * The counter is stored exactly as passed, with no increment or bounds check, so the caller
 * supplies the next number, for example 3 to 4.
 */
private fun setWallScreenReload(reload: MutableState<Int>, v: Int) { reload.value = v }
private fun wallScreenImage(image: MutableState<PickedImage?>): PickedImage? = image.value
/**
 * A null value is stored as-is and stands for no image picked.
 */
private fun setWallScreenImage(image: MutableState<PickedImage?>, v: PickedImage?) { image.value = v }
private fun wallScreenPreview(preview: MutableState<LinkPreview?>): LinkPreview? = preview.value
/**
 * A null value is stored as-is and stands for no preview.
 */
private fun setWallScreenPreview(preview: MutableState<LinkPreview?>, v: LinkPreview?) { preview.value = v }
private fun wallScreenPublishing(publishing: MutableState<Boolean>): Boolean = publishing.value
private fun setWallScreenPublishing(publishing: MutableState<Boolean>, v: Boolean) { publishing.value = v }
private fun calendarScreenData(data: MutableState<CalendarData>): CalendarData = data.value
private fun setCalendarScreenData(data: MutableState<CalendarData>, v: CalendarData) { data.value = v }
private fun calendarScreenMessage(message: MutableState<UiMessage>): UiMessage = message.value
private fun setCalendarScreenMessage(message: MutableState<UiMessage>, v: UiMessage) { message.value = v }
private fun calendarScreenReload(reload: MutableState<Int>): Int = reload.value
private fun setCalendarScreenReload(reload: MutableState<Int>, v: Int) { reload.value = v }
private fun calendarScreenPerson(person: MutableState<Int>): Int = person.value
/**
 * The person index is stored without any range check against the calendar data.
 */
private fun setCalendarScreenPerson(person: MutableState<Int>, v: Int) { person.value = v }
private fun calendarScreenDay(day: MutableState<Int?>): Int? = day.value
/**
 * The day is nullable, and a null value is written through unchanged.
 */
private fun setCalendarScreenDay(day: MutableState<Int?>, v: Int?) { day.value = v }
private fun announcementsScreenData(data: MutableState<AnnouncementsData>): AnnouncementsData = data.value
private fun setAnnouncementsScreenData(data: MutableState<AnnouncementsData>, v: AnnouncementsData) { data.value = v }
private fun announcementsScreenMessage(message: MutableState<UiMessage>): UiMessage = message.value
private fun setAnnouncementsScreenMessage(message: MutableState<UiMessage>, v: UiMessage) { message.value = v }
private fun announcementsScreenReload(reload: MutableState<Int>): Int = reload.value
private fun setAnnouncementsScreenReload(reload: MutableState<Int>, v: Int) { reload.value = v }
private fun announcementsScreenTarget(target: MutableState<String>): String = target.value
private fun setAnnouncementsScreenTarget(target: MutableState<String>, v: String) { target.value = v }
private fun announcementsScreenTitle(title: MutableState<String>): String = title.value
private fun setAnnouncementsScreenTitle(title: MutableState<String>, v: String) { title.value = v }
private fun announcementsScreenBody(body: MutableState<String>): String = body.value
private fun setAnnouncementsScreenBody(body: MutableState<String>, v: String) { body.value = v }
private fun childControlsPassword(password: MutableState<String>): String = password.value
/**
 * The password is kept as a plain String in the holder until another value overwrites it.
 */
private fun setChildControlsPassword(password: MutableState<String>, v: String) { password.value = v }
private fun childControlsScreenTime(st: MutableState<ScreenTime>): ScreenTime = st.value
private fun setChildControlsScreenTime(st: MutableState<ScreenTime>, v: ScreenTime) { st.value = v }
/**
 * The limit stays as the raw text from the field, and nothing here parses it or checks its range.
 */
private fun childControlsLimit(limit: MutableState<String>): String = limit.value
private fun setChildControlsLimit(limit: MutableState<String>, v: String) { limit.value = v }
private fun childControlsMessage(message: MutableState<UiMessage>): UiMessage = message.value
private fun setChildControlsMessage(message: MutableState<UiMessage>, v: UiMessage) { message.value = v }
