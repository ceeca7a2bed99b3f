package com.fenralia.jude.api.inf.project;

import com.fenralia.jude.api.inf.exception.LicenseNotFoundException;
import com.fenralia.jude.api.inf.exception.NonCompatibleException;
import com.fenralia.jude.api.inf.exception.ProjectLockedException;
import com.fenralia.jude.api.inf.exception.ProjectNotFoundException;
import com.fenralia.jude.api.inf.model.IModel;

import java.io.IOException;
import java.io.InputStream;

/**
 * プロジェクトアクセサーに対する操作に使用するアクセサーです。
 * 
 */
public interface ProjectAccessor {
	/**
	 * JUDEのプロジェクトを開きます。
	 * <p>
	 * 　既存のプロジェクトファイルを開き編集可能な状態にします。
	 * 
	 * @param path
	 *            プロジェクトファイル名をフルパスで指定します。
	 * @throws LicenseNotFoundException
	 * @throws ProjectNotFoundException
	 * @throws NonCompatibleException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	void open(String path) throws LicenseNotFoundException,
			ProjectNotFoundException, NonCompatibleException, IOException,
			ClassNotFoundException,ProjectLockedException;

	/**
	 * JUDEのプロジェクトを指定されたモードで開きます。
	 * <p>
	 * 　既存のプロジェクトファイルを開き編集可能な状態にします。
	 * 
	 * @param path
	 *           プロジェクトファイル名をフルパスで指定します。
	 * @param readOnly
	 *           プロジェクトの編集可否を指定します。指定する値によって編集モードで開くか参照モードで開くか決定されます。falseの場合は編集モードのプロジェクトとして開きます。trueの場合は参照モードのプロジェクトとして開きます。
	 * @throws LicenseNotFoundException
	 * @throws ProjectNotFoundException
	 * @throws NonCompatibleException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws ProjectLockedException
	 */
	void open(String path, boolean readOnly) throws LicenseNotFoundException,ProjectNotFoundException,
			NonCompatibleException, IOException, ClassNotFoundException, ProjectLockedException;

	/**
	 * JUDEのプロジェクトを指定されたモードで開きます。
	 * <p>
	 * 　既存のプロジェクトファイルを開き編集可能な状態にします。
	 * 
	 * @param path
	 *           プロジェクトファイル名をフルパスで指定します。
	 * @param readOnly
	 *           プロジェクトの編集可否を指定します。指定する値によって編集モードで開くか参照モードで開くか決定されます。falseの場合は編集モードのプロジェクトとして開きます。trueの場合は参照モードのプロジェクトとして開きます。
	 * @param  forceLock
	 *	         プロジェクトロックの強制解除が必要か否かを指定します。Falseを指定した場合は、ロックが取得されていないとプロジェクトを開くことが指定されたモードで開くことはできません。
	 * @param backup
	 *           プロジェクトのバックアップ作成可否を指定します。Trueを指定するとプロジェクトをクローズ時に、一つ前のバックアップを保存します。
	 * @throws LicenseNotFoundException
	 * @throws ProjectNotFoundException
	 * @throws NonCompatibleException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws ProjectLockedException
	 */
	void open(String path, boolean readOnly, boolean forceLock,
			boolean backup) throws LicenseNotFoundException,
			ProjectNotFoundException, NonCompatibleException, IOException,
			ClassNotFoundException, ProjectLockedException;

	/**
	 * JUDEのプロジェクトを指定された <code>path</code> へ保存します。
	 * 
	 * @param path
	 *            プロジェクトを保存するファイル名をフルパス で指定します。
	 * @throws LicenseNotFoundException
	 * @throws ProjectNotFoundException
	 * @throws IOException
	 * @throws ProjectLockedException
	 */
	void saveAs(String path) throws LicenseNotFoundException,ProjectNotFoundException,
			IOException,ProjectLockedException;

	/**
	 * XMIファイルを取り込みます。
	 * 
	 * @param path
	 *            XMIファイル名をフルパス で指定します。
	 * @throws LicenseNotFoundException
	 * @throws ProjectNotFoundException
	 * @throws NonCompatibleException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	void importXMI(String path) throws LicenseNotFoundException,
			ProjectNotFoundException, NonCompatibleException, IOException,
			ClassNotFoundException;

	/**
	 * XMIファイルを取り込みます。<br>
	 * 
	 * @param path
	 *            XMIファイル名をフルパス で指定します。
	 * @param convertDiagramPresentations
	 *            決まられたフォーマットのXMIファイルを取り込むかを指定します。
	 * @throws LicenseNotFoundException
	 * @throws ProjectNotFoundException
	 * @throws NonCompatibleException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	void importXMI(String path, boolean convertDiagramPresentations)
			throws LicenseNotFoundException, ProjectNotFoundException,
			NonCompatibleException, IOException, ClassNotFoundException;
	

	/**
	 * プロジェクトファイルをXMIファイルとして出力します。<br>
	 * 
	 * @param path
	 *            XMIファイル名をフルパス で指定します。
	 * @throws LicenseNotFoundException
	 * @throws ProjectNotFoundException
	 * @throws IOException
	 */
	void exportXMI(String path) throws LicenseNotFoundException,
			ProjectNotFoundException, IOException;

	/**
	 * JUDEのプロジェクトを開きます。
	 * 　既存のプロジェクトファイルを開き編集可能な状態にします。
	 * @param in <code>InputStream</code>
	 *            InputStreamをします。
	 * @throws LicenseNotFoundException
	 * @throws ProjectNotFoundException
	 * @throws NonCompatibleException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws ProjectLockedException 
	 */
    void open(InputStream in) throws LicenseNotFoundException,
            ProjectNotFoundException, NonCompatibleException, IOException,
            ClassNotFoundException, ProjectLockedException;

	/**
	 * JUDEのプロジェクトを開きます。
	 * <br>
	 * 　既存のプロジェクトファイルを開き編集可能な状態にします。<br>
	 * @param in <code>InputStream</code>
	 *            InputStreamをします。
	 * @param readOnly
	 *           プロジェクトの編集可否を指定します。指定する値によって編集モードで開くか参照モードで開くか決定されます。falseの場合は編集モードのプロジェクトとして開きます。trueの場合は参照モードのプロジェクトとして開きます。
	 * @throws LicenseNotFoundException
	 * @throws ProjectNotFoundException
	 * @throws NonCompatibleException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws ProjectLockedException 
	 */
    void open(InputStream in, boolean readOnly) throws LicenseNotFoundException,
            ProjectNotFoundException, NonCompatibleException, IOException,
            ClassNotFoundException, ProjectLockedException;

	/**
	 * プロジェクトオブジェクトを取得します。
	 * @return IModel プロジェクトオブジェクトを返します。
	 * @throws ProjectNotFoundException
	 */
	IModel getProject() throws ProjectNotFoundException;

	/**
	 * JUDEのプロジェクトを閉じます。
	 */
	void close();
}
