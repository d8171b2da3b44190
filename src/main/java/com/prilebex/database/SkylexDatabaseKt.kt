package com.prilebex.database

/**
 * Must rise with every schema change, or Room refuses to open the database.
 */
const val DB_VERSION = 8

/**
 * Name of the file on disk; changing it opens a new, empty database.
 */
const val DB_NAME = "skylex-app-database"
