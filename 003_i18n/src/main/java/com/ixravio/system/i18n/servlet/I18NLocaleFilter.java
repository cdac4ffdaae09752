package com.ixravio.system.i18n.servlet;

import com.ixravio.system.i18n.I18nContext;

import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A {@link Filter} implementation that detects and installs the locale exposed from a {@link ServletRequest}.<br>
 * <br>
 * This {@code Filter} may be used to install the {@link Locale} html representative of the Accept Language header the request issued for the duration of its
 * processing.
 * 
 * @see I18nContext
 */
public class I18NLocaleFilter implements Filter {
   /**
    * A {@link Logger} for this class.
    */
   private static final Logger LOGGER = Logger.getLogger(I18NLocaleFilter.class.getName());

   /**
    * {@inheritDoc}
    */
   @Override
   public void init(final FilterConfig config) throws ServletException {
      // Do nothing
   }

   /**
    * A {@link Filter} implementation that takes the locale of the request and installs it.
    */
   @Override
   public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
      // The locale already installed is captured first so it can be restored after the chain
      // returns; nested filters or a reused thread then see their own locale again.
      final Locale previousLocale = I18nContext.getLocale();
      final Locale locale = request.getLocale();
      I18nContext.setLocale(locale);
      if (LOGGER.isLoggable(Level.FINEST)) {
         LOGGER.log(Level.FINEST, "Using the [{0}] locale for this request.", locale);
      }
      // The restore sits in a finally block so an exception thrown further down the chain cannot
      // leave this request's locale installed on the thread.
      try {
         chain.doFilter(request, response);
      }
      finally {
         I18nContext.setLocale(previousLocale);
         if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.log(Level.FINEST, "Returning to using the [{0}] locale.", previousLocale);
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void destroy() {
      // Do nothing
   }
}
