package de.bridato.zeit

import kotlinx.serialization.Serializable

// Eine Gruppe; nur die id ist Pflicht, name und member_count duerfen fehlen.
@Serializable data class Gruppe(val id: FlexID, val name: String? = null, val member_count: FlexNum? = null)
