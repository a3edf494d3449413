package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CmsImageUploaded
import com.p2p.detska_sit.platform.PickedImage

// Upload a picked image for this page.
internal suspend fun uploadCmsImage(api: ApiClient, pageId: String, image: PickedImage): CmsImageUploaded =
    api.cmsUploadImage(pageId, image.bytes, image.mimeType)
