package com.p2p.detska_sit.platform

/**
 * Obrázek vybraný uživatelem: bajty, MIME typ a případný název souboru.
 */
public class PickedImage(
    public val bytes: ByteArray,
    public val mimeType: String,
    // Suggested file name; null where the platform doesn't supply one.
    public val fileName: String? = null,
)
