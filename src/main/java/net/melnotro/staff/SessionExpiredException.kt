package net.melnotro.staff

/** Thrown when the server answers 401: the stored session is no longer valid. */
class SessionExpiredException(message: String) : Exception(message)
