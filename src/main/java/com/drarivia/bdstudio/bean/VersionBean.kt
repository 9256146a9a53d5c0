/*
 * Describes one version record. Only content may be null, and version_num is kept as a String.
 */
package com.drarivia.bdstudio.bean

data class VersionBean( val id: String,
                        val version: String,
                        val version_num: String,
                        val content: String?,
                        val type: String,
                        val url: String)
