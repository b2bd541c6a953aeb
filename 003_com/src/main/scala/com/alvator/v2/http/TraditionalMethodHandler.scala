package com.alvator.v2.http

/** A simple trait which implements the 'dispatch' function, which can be used by custom
 *  Servlets to process requests in a traditional way. When inherrited, users should use
 *  the standard 'get', 'put', 'post', 'delete' methods to handle requests.
 */
trait TraditionalMethodHandler {

  /** Called from the dispatcher to process an incoming request, dependent on the method
   *  type of HEAD, GET, PUT, POST, DELETE.
   *  @param request The internal Request
   *  @return The response to the request.
   */
  protected def dispatch(request: Request): Response = {
    // Matching is exact and case-sensitive. Any other method, such as OPTIONS, gets
    // WebServlet.NotAllowed, while a listed method whose handler is not overridden gets
    // NotFoundResponse.
    request.method match {
      // HEAD goes only to head, not to get, so overriding get alone still answers HEAD with
      // NotFoundResponse.
      case "HEAD"   => head(request)
      case "GET"    => get(request)
      case "PUT"    => put(request)
      case "POST"   => post(request)
      case "DELETE" => delete(request)
      case _        => WebServlet.NotAllowed
    }
  }

  /**
   * HEAD method - not really supported here - provided for completness
   */
  protected def head(request: Request): Response = return NotFoundResponse

  /**
   * GET method - default returns NotFound
   */
  protected def get(request: Request): Response = return NotFoundResponse

  /**
   * PUT method - default returns NotFound
   */
  protected def put(request: Request): Response = return NotFoundResponse

  /**
   * POST method - default returns NotFound
   */
  protected def post(request: Request): Response = return NotFoundResponse

  /**
   * DELETE method - default returns NotFound
   */
  protected def delete(request: Request): Response = return NotFoundResponse
}
