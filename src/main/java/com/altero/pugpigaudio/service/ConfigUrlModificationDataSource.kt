/*
 * Wraps another Media3 DataSource so that each opened request has its URI rewritten by
 * WebViewHelper.applyConfigUrlModificationsForUri, while reads, close, URI reporting and transfer
 * listeners pass straight to the wrapped source. The nested Factory wraps every source its
 * upstream factory creates.
 */
package com.altero.pugpigaudio.service

import android.net.Uri
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import com.altero.pugpigbolt.ui.webview.WebViewHelper

@UnstableApi
class ConfigUrlModificationDataSource(private val upstream: DataSource) : DataSource {
    @UnstableApi
    class Factory(private val upstreamFactory: DataSource.Factory) : DataSource.Factory {
        override fun createDataSource(): DataSource = ConfigUrlModificationDataSource(upstreamFactory.createDataSource())
    }

    override fun open(dataSpec: DataSpec): Long {
        // Only the URI is replaced; position, length, headers and flags are copied from the
        // incoming spec by buildUpon.
        val configUrlModifiedDataSpec = dataSpec.buildUpon().setUri(WebViewHelper.applyConfigUrlModificationsForUri(dataSpec.uri)).build()
        return upstream.open(configUrlModifiedDataSpec)
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int = upstream.read(buffer, offset, length)

    override fun close() = upstream.close()

    override fun getUri(): Uri? = upstream.uri

    override fun addTransferListener(transferListener: TransferListener) = upstream.addTransferListener(transferListener)
}
