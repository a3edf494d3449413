package com.p2p.detska_sit.ui

/** The kind of one text block. */
enum class TextKind { Paragraph, Heading2, Heading3, Quote, Code }
