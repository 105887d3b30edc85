/*
 * Shared constants: two view-type values that mark title and child rows, a package name string,
 * and string keys for cleaner scan categories.
 */
package com.misaren.explorer.utils

const val TYPE_TITLE = 0
const val TYPE_CHILD = 1

const val pkg = "com.misaren.cleaner"
const val scan_apk = "scan_apk"
const val scan_big = "scan_big"
const val scan_log = "scan_log"
const val scan_temp = "scan_temp"
const val scan_score = "scan_score"
const val scan_rom = "scan_rom"
const val scan_ram = "scan_ram"
const val scan_state = "scan_state"
const val scan_running = "scan_running"
const val scan_install = "scan_install"
const val scan_clipboard = "scan_clipboard"
