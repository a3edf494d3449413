package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Restriction
import com.p2p.detska_sit.api.WallGroup
import com.p2p.detska_sit.api.WallPost
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.PickedImage

private fun postCardContentLambda11(textDelegate: MutableState<String>, s: String): Unit {
    textDelegate.value = s;
}
private fun postCardContentLambda13(sharingDelegate: MutableState<Boolean>): Boolean {
    return sharingDelegate.value;
}
private fun postCardContentLambda14(sharingDelegate: MutableState<Boolean>, z: Boolean): Unit {
    sharingDelegate.value = z;
}
private fun wallScreenLambda30_0(imageDelegate: MutableState<PickedImage>, image: PickedImage): Unit {
    return wallScreenLambda23(imageDelegate, image);
}
private fun wallScreenLambda31_0(imageDelegate: MutableState<PickedImage>, image: PickedImage): Unit {
    return wallScreenLambda23(imageDelegate, image);
}
// Switches to the chosen group and clears the loaded posts and any message.
private fun wallScreenLambda37_0_0_0_0(g: WallGroup, groupIdDelegate: MutableState<String>, postsDelegate: MutableState<List<WallPost>?>, messageDelegate: MutableState<UiMessage?>): Unit {
    wallScreenLambda5(groupIdDelegate, g.id);
    wallScreenLambda8(postsDelegate, null);
    wallScreenLambda17(messageDelegate, null);
}
@Composable
private fun wallScreenLambda37_0_0_1(g: WallGroup): Unit {
    val str = g.audience;
    val str2: String;
    // Only the exact value "ADULTS" gets the prefix; any other audience shows the plain name.
    if (str != "ADULTS") {
        str2 = g.name;
    } else {
        str2 = "\uD83D\uDC6A " + g.name;
    }
    Text(str2);
}
private fun wallScreenLambda37_1_0(textDelegate: MutableState<String>, text: String): Unit {
    // Caps the text at 2000 characters, so a longer input is cut to its first 2000 rather than
    // rejected.
    return wallScreenLambda14(textDelegate, text.take(2000));
}
@Composable
private fun wallScreenLambda37_2(group: WallGroup): Unit {
    val str: String;
    // Adult groups are addressed by groupName and others by name, so the two branches show
    // different fields.
    if (group.audience == "ADULTS") {
        str = tr("Napište rodičům a učitelům skupiny {1}…", group.groupName);
    } else {
        str = tr("Napiš něco skupině {1}…", group.name);
    }
    Text(str);
}
private fun wallScreenLambda37_5_0_0(textDelegate: MutableState<String>, text: String): Unit {
    // Appends to the current text before capping. For example, 1995 existing characters plus 10
    // inserted keeps the first 2000. The limit counts UTF-16 chars.
    return wallScreenLambda14(textDelegate, (wallScreenLambda13(textDelegate) + text).take(2000));
}
private fun wallScreenLambda37_7_0_0_0(messageDelegate: MutableState<UiMessage?>, message: UiMessage?): Unit {
    return wallScreenLambda17(messageDelegate, message);
}
@Composable
private fun ColumnScope.wallScreenLambda37_7_0(post: WallPost, showGroup: Boolean, api: ApiClient, messageDelegate: MutableState<UiMessage?>, postsDelegate: MutableState<List<WallPost>?>): Unit {
    // Remembered without a key, so it keeps the messageDelegate from the first composition.
    var onMessage = remember { { message: UiMessage? -> wallScreenLambda37_7_0_0_0(messageDelegate, message); }; };
    // Drops the removed post from the loaded list.
    var onRemoved = remember(post) {
        {
            // If no posts are loaded yet, the list stays null.
            wallScreenLambda8(postsDelegate, wallScreenLambda7(postsDelegate)?.filter { it.id != post.id });
        };
    };
    PostCardContent(post, showGroup, api, onMessage, onRemoved);
}
