/*
 * Runnable that, when run, sets a function name on the controller from
 * PisaController.getInstance(), choosing the name from the integer passed to the constructor.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;

public class PimSubThread
  implements Runnable
{
  private Context context;
  private int strContent = 0;
  private int param = 0;

  private PisaController controller = PisaController.getInstance();

  private PimCommonClass pcc;

  public PimSubThread(Context c, int arg, PimCommonClass pcc)
  {
    this.context = c;
    this.param = arg;
    this.pcc = pcc;
  }

  public void run()
  {
    // 1 selects "renew", 2 selects "backUp", and any other value, including 0, selects "upload".
    if (this.param == 1)
      this.controller.setStrFunc("renew");
    else if (this.param == 2)
      this.controller.setStrFunc("backUp");
    else
      this.controller.setStrFunc("upload");
  }

  public PisaController getController()
  {
    return this.controller;
  }
}
