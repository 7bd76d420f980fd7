package com.altarix.viberatorapp.models

/**
 * Every field is mutable and part of equals/hashCode, so changing one breaks lookups in hash-based
 * collections.
 */
data class Music (var musicName:String, var musicChecked:Boolean, var musicFile:Int, var musicImage:Int){
}
