/*
 * Block kinds for the editor, each with a display label from tr, computed once when the enum
 * initializes.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.i18n.tr

enum class EditKind(val label: String) {
    Paragraph(tr("Odstavec")),
    Heading2(tr("Nadpis")),
    Heading3(tr("Podnadpis")),
    Bullets(tr("Odrážky")),
    Numbered(tr("Číslovaný seznam")),
    Quote(tr("Citace")),
    Image(tr("Obrázek")),
    Divider(tr("Čára")),
}
