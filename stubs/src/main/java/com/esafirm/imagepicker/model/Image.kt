// Stand-in for the ImagePicker library's model (not served by any registry here): a picked file.
package com.esafirm.imagepicker.model

class Image(val path: String)
