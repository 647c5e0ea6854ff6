/*
 * Plain holder for a downloadable file's two URLs, extension, filename and author.
 */
package `in`.jalrera.photomerger.pojo

data class FacebookFile(
    var sdUrl: String = "",
    var hdUrl: String = "",
    var ext: String = "",
    var filename: String = "",
    var author: String = ""
)
